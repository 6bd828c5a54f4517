/*
 * Defines the search contract: the presenter takes a query, and the view receives either paged
 * ProductNotFound results or an error callback.
 */
package br.com.galtedor.ui.checker.checkerProductNotFound

import androidx.paging.PagingData
import br.com.galtedor.models.ProductNotFound
import br.com.galtedor.ui.base.BaseContract

interface SelectProductNotFoundContract {

    interface View : BaseContract.View {
        fun searchProductsResponse(data: PagingData<ProductNotFound>)
        fun errorOnSearchProducts()
    }

    interface Presenter {
        fun searchProducts(query: String?)
    }
}
