/*
 * Drives the assembler home screen by calling ApiService and turning each result into a View
 * callback. The user, role and locality come from ApplicationSingleton; role and locality fall
 * back to the user's first role and first locality when none is selected. Some calls use Retrofit
 * enqueue callbacks and others use RxJava streams that run on the io scheduler, deliver on the
 * main thread and are kept in subscriptions. getOrdersReconnect and getOrdersRefusedService also
 * update shared singleton state (the current order and refusalHasArrived) before sending the view
 * back to the home screen.
 */
package br.com.galtedor.ui.assembler.assemblerHome

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context

import br.com.galtedor.BaseApp
import br.com.galtedor.api.ApiService
import br.com.galtedor.models.CheckingProgressModel
import br.com.galtedor.models.Order
import br.com.galtedor.models.RequestQueue
import br.com.galtedor.models.ResponseOrders
import br.com.galtedor.utils.ApplicationSingleton

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.util.HashMap

import javax.inject.Inject

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AssemblerHomePresenter: AssemblerHomeContract.Presenter {

    private var context: Context

    /**
     * Filled by the inject call in the constructor; touching api before that throws
     * UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var api: ApiService
    private var view: AssemblerHomeContract.View
    /**
     * Holds the disposables of the Rx calls made in getProducts, getOrdersReconnect and
     * getOrdersRefusedService.
     */
    private val subscriptions = CompositeDisposable()

    /**
     * The Application passed in must be a BaseApp, because the cast fails with ClassCastException
     * for any other subclass.
     */
    constructor(context: Context, assemblerHomeActivity: AssemblerHomeContract.View, applicationComponent: Application){
        this.context = context;
        this.view = assemblerHomeActivity
        (applicationComponent as BaseApp).applicationComponent.inject( this )
    }

    /**
     * Codes 200 and 201 pass the orders list to the view; any other code and any network failure
     * both end in onError. Without a logged-in user nothing is requested and the view is asked to
     * log in again.
     */
    override fun getOrders() {
        if (ApplicationSingleton.user != null) {
            // The fallbacks index element 0, so a user with no roles, or with null or empty
            // localities, throws here when nothing is selected in the singleton.
            val roleId = ApplicationSingleton.roleId ?: ApplicationSingleton.user!!.roles[0].id
            val localityId = ApplicationSingleton.localityId ?: ApplicationSingleton.user!!.localities!![0].id

            api.getOrdersUserAssociatedV2(ApplicationSingleton.user!!.user_id, roleId, localityId)
                    .enqueue(object : Callback<ResponseOrders> {
                        override fun onResponse(call: Call<ResponseOrders>, response: Response<ResponseOrders>) {
                            when (response.code()) {
                                200, 201 -> {
                                    view.listOrder(response.body()?.orders)
                                }
                                else -> {
                                    view.onError()
                                }
                            }
                        }

                        override fun onFailure(call: Call<ResponseOrders>, t: Throwable) {
                            view.onError()
                        }
                    })
        } else {
            view.userNotFoundDoLoginAgain()
        }
    }

    /**
     * Service that lists products of an order
     */
    override fun getProducts(id: Int, sumArrivedItems: Int?) {
        // sumArrivedItems is not used in the request; it is only handed back with the sorted and
        // not-listed products.
        subscriptions.add(api.getSortedOrderProducts(id)
                .subscribeOn( Schedulers.io() )
                .observeOn( AndroidSchedulers.mainThread() )
                .subscribe(
                        { products ->
                            view.listProducts(products.sorted_order_products, sumArrivedItems, products.not_listed_products)
                        },
                        {
                            view.onError()
                        }
                ))
    }

    /**
     * Validating the status here just means fetching the orders again through getOrders.
     */
    override fun updateValidationStatusEasyService() {
        getOrders()
    }

    @SuppressLint("CheckResult")
    override fun getOrdersReconnect() {
        // Does nothing unless both a user and a current order are set, and request errors are
        // ignored.
        if (ApplicationSingleton.user != null && ApplicationSingleton.order != null) {
            val roleId = ApplicationSingleton.roleId ?: ApplicationSingleton.user!!.roles[0].id
            val localityId = ApplicationSingleton.localityId ?: ApplicationSingleton.user!!.localities!![0].id

            subscriptions.add(api.getOrdersUserAssociated(ApplicationSingleton.user!!.user_id, roleId, localityId)
                    .subscribeOn( Schedulers.io() )
                    .observeOn( AndroidSchedulers.mainThread() )
                    .subscribe(
                            { orders ->
                                var index = 0
                                var userFound = false
                                var refusedFound = false
                                var palletType = ""

                                // Scans every order: userFound is set if any order's id matches
                                // the current order, and palletType comes from the last refused
                                // order in the list. For example, with orders [id 5 not refused,
                                // id 7 refused with pallet type P] and current order 5, both flags
                                // end up true and palletType is P.
                                if (orders.orders.isNotEmpty()) {
                                    while (index < orders.orders.size) {
                                        if (orders.orders[index].id == ApplicationSingleton.order!!.id)
                                            userFound = true
                                        // refused is a nullable Boolean; null counts as not
                                        // refused.
                                        if (orders.orders[index].refused != null) {
                                            if (orders.orders[index].refused!!) {
                                                palletType = orders.orders[index].pallet_type ?: ""
                                                refusedFound = true
                                            }
                                        }
                                        index++
                                    }
                                }

                                // A missing current order takes precedence over any refusal found
                                // in the list.
                                if (!userFound) {
                                    view.openAssemblerHomeUserNotAssociated()
                                } else if (refusedFound) {
                                    // If the current order is already marked refused the refusal
                                    // is not re-handled. Otherwise the current order is cleared
                                    // first, so later reconnect calls return early at the null
                                    // check above.
                                    if (ApplicationSingleton.order?.refused != null && ApplicationSingleton.order?.refused!!) {
                                        return@subscribe
                                    } else {
                                        ApplicationSingleton.order = null
                                        responseRefuse(palletType)
                                    }
                                }

                            },
                            {
                            }
                    ))
        }
    }

    override fun openAssemblerHome(sumArrivedItems: Int) {
        view.openAssemblerHomeSequenceReseted(sumArrivedItems)
    }

    override fun openAssemblerHomeUserUpdated(sumArrivedItems: Int) {
        view.openAssemblerHomeChangeUser(sumArrivedItems)
    }

    override fun openChangedToken() {
        view.changedToken()
    }

    /**
     * Shared by getOrdersReconnect and getOrdersRefusedService: it raises the singleton refusal
     * flag before sending the view back to the home screen.
     */
    private fun responseRefuse(palletType: String) {
        ApplicationSingleton.refusalHasArrived = true

        view.openAssemblerHomeActivity(palletType)
    }

    /**
     * Any non-empty list of refused orders triggers the refusal, but the pallet type comes from
     * the caller, not from the response. Errors are ignored.
     */
    override fun getOrdersRefusedService(palletType: String) {
        if (ApplicationSingleton.user != null) {
            subscriptions.add(api.getUserOrdersRefused(ApplicationSingleton.user!!.user_id)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            { orders ->
                                if (orders.orders.isNotEmpty()) {
                                    responseRefuse(palletType)
                                }
                            },
                            { }
                    ))
        }
    }

    override fun setTokenOrder(order: Order, token: String) {
        // The token is sent as a body with the single key "token".
        val bodyToken = HashMap<String, String>()
        bodyToken["token"] = token

        api.insertToken(order.id, bodyToken)
                .enqueue(object: Callback<Any> {
                    override fun onFailure(call: Call<Any>, t: Throwable) {
                        view.onError()
                    }

                    override fun onResponse(call: Call<Any>, response: Response<Any>) {
                        // Every response code other than 200 or 201 is shown as the token being in
                        // use; only a network failure reaches onError.
                        when (response.code()) {
                            200, 201 -> {
                                view.tokenSuccessfullyAssociated(token)
                            }
                            else -> {
                                // show message of token in use
                                view.tokenInUse()
                            }
                        }
                    }

                })
    }

    override fun enterQueue() {
        val roleId = ApplicationSingleton.roleId ?: ApplicationSingleton.user!!.roles[0].id
        val localityId = ApplicationSingleton.localityId ?: ApplicationSingleton.user!!.localities!![0].id

        // The request body carries the same role and locality, with fallbacks, that the order
        // queries use.
        val body = HashMap<String, Int>()
        body["selected_role"] = roleId
        body["locality_id"] = localityId

        api.enterQueue(body)
                .enqueue(object: Callback<RequestQueue> {
                    override fun onFailure(call: Call<RequestQueue>, t: Throwable) {
                        view.enterQueueFailed()
                    }

                    override fun onResponse(call: Call<RequestQueue>, response: Response<RequestQueue>) {
                        when(response.code()) {
                            200 -> {
                                // The queue entry returned by the server is kept in the singleton
                                // for other screens.
                                ApplicationSingleton.queueAssembler = response.body() as RequestQueue
                                view.enterQueueSuccess()
                            }
                            // A 422 response is expected to carry a JSON error body whose "error"
                            // string becomes the alreadyInQueue message.
                            422 -> {
                                val responseString = response.errorBody()!!.charStream().readText()
                                val somethingElse = JSONObject(responseString)
                                val error = somethingElse.getString("error")
                                view.alreadyInQueue(error)
                            }
                            else -> {
                                // Other response codes go to onError, while a network failure goes
                                // to enterQueueFailed instead.
                                view.onError()
                            }
                        }
                    }
                })
    }

    override fun saveProgress(orderId: Int, checkingProgressModel: CheckingProgressModel, palletType: String) {
        api.saveAssemblingProgress(orderId, checkingProgressModel)
                .enqueue(object: Callback<Any> {
                    override fun onResponse(call: Call<Any>, response: Response<Any>) {
                        // Only 200 counts as saved, so a 201 reports failure here, unlike
                        // getOrders and setTokenOrder.
                        if (response.code() == 200) {
                            view.saveProgressSuccess(palletType)
                        } else {
                            view.saveProgressFailed(palletType)
                        }
                    }

                    override fun onFailure(call: Call<Any>, t: Throwable) {
                        view.saveProgressFailed(palletType)
                    }
                })
    }
}
