/*
 * Runs product searches for the not-found screen and reports the results back through its view.
 * ApiService is injected in init, and the repository is created lazily, only after that injection.
 * Each search subscribes on the IO scheduler, delivers its result on the main thread, and adds its
 * disposable to subscriptions.
 */
package br.com.galtedor.ui.checker.checkerProductNotFound

import android.app.Application
import br.com.galtedor.BaseApp
import br.com.galtedor.api.ApiService
import br.com.galtedor.ui.checker.base.data.ProductNotFoundRepository
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject

class SelectProductNotFoundPresenter(
    applicationComponent: Application,
    private var view: SelectProductNotFoundContract.View,
) : SelectProductNotFoundContract.Presenter {

    private val subscriptions = CompositeDisposable()
    private val loadRepository: ProductNotFoundRepository by lazy {
        ProductNotFoundRepository(api)
    }

    @Inject
    lateinit var api: ApiService

    init {
        (applicationComponent as BaseApp).applicationComponent.inject(this)
    }

    /**
     * A null query throws at the !! before any request is made. A failed stream calls
     * errorOnSearchProducts instead of searchProductsResponse.
     */
    override fun searchProducts(query: String?) {
        subscriptions.add(
            loadRepository.getLoadsObservable(search = query!!)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    {
                        view.searchProductsResponse(it)
                    },
                    {
                        view.errorOnSearchProducts()
                    }
                )
        )
    }
}
