/*
 * Exposes the paged search for products not found as an RxJava Observable backed by
 * ProductNotFoundPagingSource.
 */
package br.com.galtedor.ui.checker.base.data

import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.rxjava2.PagingRx
import br.com.galtedor.api.ApiService
import br.com.galtedor.models.ProductNotFound
import io.reactivex.Observable

class ProductNotFoundRepository(val apiService: ApiService) {
    fun getLoadsObservable(
        pagingConfig: PagingConfig = getDefaultPageConfig(),
        search: String
    ): Observable<PagingData<ProductNotFound>> = PagingRx.getObservable(
        Pager(
            config = pagingConfig,
            pagingSourceFactory = { ProductNotFoundPagingSource(apiService, search) }
        )
    )


    /**
     * By default, 8 items are loaded per page, including the first load, with placeholders enabled
     * and a prefetch distance of one item.
     */
    private fun getDefaultPageConfig(): PagingConfig = PagingConfig(pageSize = 8, prefetchDistance = 1, enablePlaceholders = true, initialLoadSize = 8)

    companion object
}
