/*
 * Loads pages of products not found for one search string from the API, using 1-based page numbers
 * as keys. Network and HTTP failures become error results instead of exceptions.
 */
package br.com.galtedor.ui.checker.base.data

import androidx.paging.PagingSource
import androidx.paging.PagingState
import br.com.galtedor.api.ApiService
import br.com.galtedor.models.ProductNotFound
import br.com.galtedor.models.asDomain
import java.io.IOException
import retrofit2.HttpException

class ProductNotFoundPagingSource(private val apiService: ApiService, private val search: String) :
    PagingSource<Int, ProductNotFound>() {
    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, ProductNotFound> {
        return try {
            // A null key means the first load, which starts at page 1.
            val position = params.key ?: 1
            val responses = apiService.searchNotFoundProducts(search, position, params.loadSize)

            // Page 3, for example, gets prevKey 2 and nextKey 4. An empty response sets nextKey to
            // null, which ends forward paging.
            LoadResult.Page(
                data = responses.products.asDomain(),
                prevKey = if (position == 1) null else position - 1,
                nextKey = if (responses.products.isEmpty()) null else position + 1
            )
        } catch (exception: IOException) {
            // Only IOException and HttpException are turned into error results; any other
            // exception propagates out of load.
            return LoadResult.Error(exception)
        } catch (exception: HttpException) {
            return LoadResult.Error(exception)
        }
    }

    override fun getRefreshKey(state: PagingState<Int, ProductNotFound>): Int? {
        // Maps the anchor item position to the page key of the closest loaded page.
        return state.anchorPosition?.let { anchor ->
            state.closestPageToPosition(anchor)?.prevKey?.plus(1)
                ?: state.closestPageToPosition(anchor)?.nextKey?.minus(1)
        }
    }
}
