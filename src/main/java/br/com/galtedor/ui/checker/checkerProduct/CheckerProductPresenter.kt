package br.com.galtedor.ui.checker.checkerProduct

import android.app.Application
import android.content.Context

import br.com.galtedor.BaseApp
import br.com.galtedor.api.ApiService
import br.com.galtedor.models.BlindConferenceError
import br.com.galtedor.models.CheckingProgressModel
import br.com.galtedor.models.Load
import br.com.galtedor.models.RefuseProductModel
import br.com.galtedor.utils.ApplicationSingleton

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import javax.inject.Inject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CheckerProductPresenter(context: Context, checkerProductActivity: CheckerProductContract.View, applicationComponent: Application) :
    CheckerProductContract.Presenter {

    private var context: Context
    private var view: CheckerProductContract.View
    private val subscriptions = CompositeDisposable()

    @Inject
    lateinit var api: ApiService

    init {
        (applicationComponent as BaseApp).applicationComponent.inject(this)

        this.context = context
        this.view = checkerProductActivity
    }

    override fun getProductsOrderId(id: Int) {

        subscriptions.add(api.getSortedOrderProducts(id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                view.listProducts(result.sorted_order_products, result.not_listed_products ?: mutableListOf())
            }, {
                view.onError()
            })
        )
    }

    override fun getOrderProductsOrderId(id: Int) {

        subscriptions.add(api.getOrderProducts(id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                view.listProducts(result.order_products, result.not_listed_products ?: mutableListOf())
            }, {
                view.onError()
            })
        )
    }

    override fun finalizeConference(orderId: Int, isRefused: Boolean) {

        val orderHistory = HashMap<String, Int>()
        orderHistory["history_type_id"] = 14

        val map = HashMap<String, Map<String, Int>>()
        map["order_history"] = orderHistory

        api.approveOrder(orderId, map).enqueue(object : Callback<Any> {
            override fun onResponse(call: Call<Any>, response: Response<Any>) {
                when (response.code()) {
                    200, 201 -> view.finalizeOrderSuccess(isRefused)
                    // A 422 is reported as the list already being finalized, not as a failure.
                    422 -> view.listAlreadyFinalized()
                    else -> {
                        view.finalizeOrderFailed()
                    }
                }
            }

            override fun onFailure(call: Call<Any>, t: Throwable) {
                view.finalizeOrderFailed()
            }
        })
    }

    override fun refusedOrder(orderId: Int, listError: List<RefuseProductModel>) {

        // Copy into a new list so adding the not-found items does not change the caller's list.
        val listErrors = mutableListOf<RefuseProductModel>()
        listErrors.addAll(listError)

        ApplicationSingleton.checkerProductsNotFound?.let {
            listErrors.addAll(it.map { notFound ->
                RefuseProductModel(
                    null, null, 5, notFound.quantity, notFound.isBoxType, notFound.product_id
                )
            })
            // The shared not-found list is cleared once merged, before the request is sent, so it
            // is gone whatever the server answers.
            ApplicationSingleton.checkerProductsNotFound = null
        }

        val orderError = HashMap<String, Any>()
        orderError["history_type_id"] = 15
        // toList() hands the body a copy of the merged errors.
        orderError["order_errors"] = listErrors.toList()

        val map = HashMap<String, Map<String, Any>>()
        map["order_history"] = orderError

        api.sendOrderErrors(orderId, map).enqueue(object : Callback<Any> {
            override fun onResponse(call: Call<Any>, response: Response<Any>) {
                when (response.code()) {
                    200, 201 -> view.refusedSuccess()
                    422 -> view.listAlreadyFinalized()
                    else -> {
                        view.refusedFailed()
                    }
                }
            }

            override fun onFailure(call: Call<Any>, t: Throwable) {
                view.refusedFailed()
            }
        })
    }

    override fun orderBlock(orderId: Int, listError: List<BlindConferenceError>) {

        val listErrors = mutableListOf<BlindConferenceError>()
        listErrors.addAll(listError)

        // Unlike refusedOrder, the shared not-found list is left in place here until the server
        // confirms.
        ApplicationSingleton.checkerProductsNotFound?.let {
            listErrors.addAll(it.map { notFound ->
                BlindConferenceError(
                    orderId,
                    notFound.product_id,
                    notFound.quantity,
                    false,
                    null,
                    notFound.isBoxType,
                    5
                )
            })
        }

        // The empty check includes the merged not-found items, so the request is skipped only when
        // both sources are empty.
        if (listErrors.isEmpty()) {
            view.listErrorsEmpty()
            return
        }

        val map = HashMap<String, Any>()
        map["blind_conference_errors"] = listErrors

        api.orderBlock(orderId, map).enqueue(object : Callback<Any> {
            override fun onResponse(call: Call<Any>, response: Response<Any>) {
                when (response.code()) {
                    200, 201 -> {
                        // Read the not-found flag before the next line clears it; swapping the two
                        // lines would always pass false.
                        view.blockSuccess(!ApplicationSingleton.checkerProductsNotFound.isNullOrEmpty())
                        ApplicationSingleton.checkerProductsNotFound = null
                    }
                    else -> view.blockFailed()
                }
            }

            override fun onFailure(call: Call<Any>, t: Throwable) {
                view.blockFailed()
            }
        })
    }

    override fun orderAttempt(orderId: Int) {
        api.orderAttempts(orderId).enqueue(object : Callback<Any> {
            override fun onResponse(call: Call<Any>, response: Response<Any>) {
                when (response.code()) {
                    // Only 200 counts; any other code, 201 included, goes to onError.
                    200 -> view.orderAttemptReturn()
                    else -> view.onError()
                }
            }

            override fun onFailure(call: Call<Any>, t: Throwable) {
                view.onError()
            }
        })
    }

    override fun getLoadsToCheckRelease() {
        if (ApplicationSingleton.user != null) {
            // When no user is set, nothing is fetched and the view is not called.
            subscriptions.add(api.getUserLoads(ApplicationSingleton.user!!.user_id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ result ->
                    if (result.loads.isNotEmpty()) {
                        view.checkReleaseFromLoads(result.loads)
                    }
                }, {
                    // errors are ignored here
                })
            )
        }
    }

    override fun associateLoadToUser(load: Load) {
        val map = HashMap<String, Boolean>().apply {
            put("associate", true)
        }

        api.updateLoad(load.id, map).enqueue(object : Callback<Any> {
            override fun onResponse(call: Call<Any>, response: Response<Any>) {
                // Any 2xx code counts as success here, unlike the exact code checks elsewhere.
                if (response.isSuccessful) {
                    view.openCheckerOrder(load)
                } else {
                    view.onError()
                }
            }

            override fun onFailure(call: Call<Any>, t: Throwable) {
                view.onError()
            }
        })
    }

    override fun saveListState(orderId: Int, checkingProgressModel: CheckingProgressModel, isBlindConference: Boolean) {
        val call = if (isBlindConference) api.saveBlindConferenceProgress(orderId, checkingProgressModel) else api.saveCheckingProgress(orderId, checkingProgressModel)
        call.enqueue(object : Callback<Any> {
            override fun onResponse(call: Call<Any>, response: Response<Any>) {
                // Only 200 is success; a 201 is reported as saveListStateError. A network failure
                // goes to onError instead.
                if (response.code() == 200) {
                    view.saveListStateSuccess()
                } else {
                    view.saveListStateError()
                }
            }

            override fun onFailure(call: Call<Any>, t: Throwable) {
                view.onError()
            }

        })
    }

}
