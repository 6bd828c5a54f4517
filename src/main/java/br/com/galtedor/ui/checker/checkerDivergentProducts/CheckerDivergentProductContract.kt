/*
 * Pairs the divergent-products screen with its presenter. Each presenter method starts a network
 * request and reports the result through the matching view callbacks.
 */
package br.com.galtedor.ui.checker.checkerDivergentProducts

import br.com.galtedor.models.Product
import br.com.galtedor.ui.base.BaseContract

interface CheckerDivergentProductContract {

    interface View : BaseContract.View {
        /**
         * Receives the exact arguments given to solvedDivergentProducts; the request itself sends
         * only loadId.
         */
        fun resolveDivergentSuccess(
            loadId: Int,
            quantityOrders: Int?,
            quantityPlates: Int?,
            quantityPackages: Int?,
            quantityFoodPackage: Int?,
            sealCode: String?
        )

        fun resolveDivergentFailed()

        fun onCheckProduct(products: List<Product>)

        /**
         * nextStatus is -1 when the response had no body.
         */
        fun releaseSuccess(nextStatus: Int, message: String?)

        /**
         * Holds the "error" text from a 422 response body.
         */
        fun releaseFailed(error: String)

        fun onError()
    }

    interface Presenter {
        fun solvedDivergentProducts(
            loadId: Int,
            quantityOrders: Int?,
            quantityPlates: Int?,
            quantityPackages: Int?,
            quantityFoodPackage: Int?,
            sealCode: String?
        )

        fun releaseLoad(
            loadId: Int,
            quantityOrders: Int?,
            quantityPlates: Int?,
            quantityPackages: Int?,
            quantityFoodPackage: Int?,
            sealCode: String?
        )
    }
}
