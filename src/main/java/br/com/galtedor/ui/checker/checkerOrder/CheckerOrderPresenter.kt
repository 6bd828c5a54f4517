/*
 * Runs the server calls behind the load conference screen and turns each outcome into a View
 * callback. Reads (load, order products, histories, divergences, errors, user loads) use RxJava,
 * working on the io scheduler and delivering on the Android main thread, with each subscription
 * added to one CompositeDisposable. Writes (start conference, release, vehicle number,
 * association, responsible user) are enqueued Retrofit calls whose Callback branches on the HTTP
 * status. Every call goes through the injected api field, so injection in init must complete
 * first.
 */
package br.com.galtedor.ui.checker.checkerOrder

import android.app.Application
import android.content.Context

import br.com.galtedor.BaseApp
import br.com.galtedor.api.ApiService
import br.com.galtedor.models.Load
import br.com.galtedor.models.LoadReleasedResponse
import br.com.galtedor.models.Order
import br.com.galtedor.models.OrderError
import br.com.galtedor.utils.ApplicationSingleton

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CheckerOrderPresenter(context: Context, checkerOrderActivity: CheckerOrderContract.View, applicationComponent: Application) : CheckerOrderContract.Presenter {

    /**
     * Set by inject in init; any request made before that throws, since the property is lateinit.
     */
    lateinit var api: ApiService
    private var context: Context? = null
    private var view: CheckerOrderContract.View
    /**
     * Every Rx-based request adds its subscription here; the write requests made through Retrofit
     * callbacks are not tracked in it.
     */
    private val subscriptions: CompositeDisposable

    /**
     * The Application must be a BaseApp or the cast throws; injection fills api, so it has to
     * finish before any request method runs.
     */
    init {
        this.context = context
        this.view = checkerOrderActivity
        subscriptions = CompositeDisposable()

        (applicationComponent as BaseApp).applicationComponent.inject(this)

    }


    /**
     * Fetches one load with its orders and hands the response's load, which must not be null, to
     * returnLoadOrders; any failure is printed and reported through onError.
     */
    override fun getLoadById(loadId: Int) {
        subscriptions.add(
            api!!.getLoadOrdersById(loadId)!!
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { response -> view!!.returnLoadOrders(response.load!!)},
                    { e -> println(e)
                        view!!.onError() }
                )
        )
    }


    override fun startConference(orderId: Int) {

        // Builds a body such as {"order_history": {"order_id": 42, "history_type_id": 13}} for
        // orderId 42, posting one order history entry.
        val map = HashMap<String, Map<String, Int>>()

        val historyMap = HashMap<String, Int>()
        historyMap["order_id"] = orderId
        historyMap["history_type_id"] = 13

        map["order_history"] = historyMap

            api!!.startOrder(map)
                .enqueue(object : Callback<Any> {
                    override fun onResponse(call: Call<Any>, response: Response<Any>) {
                        // Both 200 and 201 count as started; 422 is reported as orderInUse; every
                        // other status and any transport failure end in startOrderFailed.
                        when (response.code()) {
                            201 -> {
                                view.startOrderSuccess()
                            }
                            200 -> {
                                view.startOrderSuccess()
                            }
                            422 ->{
                                view.orderInUse()
                            }
                            else -> {
                                view.startOrderFailed()
                            }
                        }

                    }

                    override fun onFailure(call: Call<Any>, t: Throwable) {
                        view.startOrderFailed()
                    }


                })

    }

    override fun getOrderProducts(load: Load,  order: Order) {
        // An id of 0 selects the load-wide complete pallet query keyed by load.id; any other id
        // fetches that order's sorted products, which must be non-null.
        if (order.id == 0){
            subscriptions.add(
                api!!.getPalletCompleteOrders(load.id)!!
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                        { response -> view!!.showDialogDetailOrderComplete(response.load!!)},
                        { view!!.onError() }
                    )
            )
        }
        else{
            subscriptions.add(
                api!!.getSortedOrderProducts(order.id)!!
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                        { products -> view!!.showDialogOrderDetail(load, order, products.sorted_order_products!!)},
                        { view!!.onError() }
                    )
            )
        }

    }

    override fun releaseLoad(loadId: Int, ordersQuantity: Int?,  platesQuantity: Int?,  packagesQuantity: Int?,  foodPackagesQuantity: Int?, sealCode: String?) {

        // Stays empty when ordersQuantity is null, so the release is sent with no fields; when it
        // is set, a null in any of the other four throws before the request goes out.
        val map = HashMap<String, Any>()

        if (ordersQuantity != null){
            map["orders_quantity"] = ordersQuantity
            map["plates_quantity"] = platesQuantity!!
            map["packages_quantity"] = packagesQuantity!!
            map["food_packages_quantity"] = foodPackagesQuantity!!
            map["seal_code"] = sealCode!!
        }

        api!!.loadRelease(loadId, map)
            .enqueue(object : Callback<LoadReleasedResponse> {
                override fun onResponse(call: Call<LoadReleasedResponse>, response: Response<LoadReleasedResponse>) {
                    // Only 200 is success, with nextStatus falling back to -1 when the body or
                    // field is missing; 422 expects a JSON error body with a string "error" field,
                    // whose text goes to releaseFailed; any other status, including other 2xx
                    // codes, ends in onError.
                    when (response.code()) {
                        200 -> {
                            view!!.releaseSuccess(response.body()?.nextStatus ?: -1, response.body()?.message)
                        }
                        422 -> {
                            val jsonObj = JSONObject(response.errorBody()!!.charStream().readText())
                            view!!.releaseFailed(jsonObj.getString("error"))
                        }
                        else ->{
                            view!!.onError()
                        }
                    }

                }
                override fun onFailure(call: Call<LoadReleasedResponse>, t: Throwable) {
                    view!!.onError()
                }


            })

    }

    /**
     * Passes the response's order_histories list straight to showDialogHistory; failures go to
     * onError.
     */
    override fun getOrderHistories(id: Int){
        subscriptions.add(
            api!!.getOrderHistories(id)!!
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { history -> view!!.showDialogHistory(history.order_histories) },
                    { view!!.onError() }
                )
        )
    }

    /**
     * A null or empty divergence list means noContainsDivergentProducts; failures use
     * errorDivergentProducts rather than onError, unlike the other reads.
     */
    override fun getDivergentProducts(id: Int){
        subscriptions.add(
            api!!.getLoadDivergentProducts(id)!!
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { response ->
                        if (response.divergence_load_products.isNullOrEmpty())
                            view.noContainsDivergentProducts()
                        else {
                            view.containsDivergentProducts(response.divergence_load_products)
                        }

                    },
                    { view.errorDivergentProducts() }
                )
        )
    }

    /**
     * The response is a list of errors; only entries whose order_id equals id are forwarded, one
     * orderError call each, so ids 7, 9, 7 for id 7 give two calls and no match gives none.
     */
    override fun getError(id: Int){
        subscriptions.add(
            api!!.getError(id)!!
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    {
                            errors ->
                        for (orderError in errors){
                            if (orderError.order_id == id)
                                view.orderError(orderError)
                        }
                    },
                    { view.onError() }
                )
        )
    }


    /**
     * Sends {"vehicle": number} for the load; 422 is checked before isSuccessful and becomes
     * numberInUse.
     */
    override fun insertVehicleNumber(load: Load, number: String ){
        val map = HashMap<String, String>()

        map["vehicle"] = number

        api!!.updateLoadNumber(load.id, map)
            .enqueue(object : Callback<Any> {
                override fun onResponse(call: Call<Any>, response: Response<Any>) {
                    // Error codes arrive here as well as successes; only transport failures go to
                    // onFailure.
                    if (response.code() == 422) {
                        view.numberInUse()
                    } else if (response.isSuccessful) {
                        view.insertNumberSucess()
                    } else {
                        view.onError()
                    }
                }
                override fun onFailure(call: Call<Any>, t: Throwable) {
                    // Status codes are looked for in the failure message text; a null message
                    // counts as neither.
                    if (t.message?.contains("422") == true || t.message?.contains("204") == true){
                        view.numberInUse()
                    }
                    else{
                        view.onError()
                    }
                }


            })
    }


    /**
     * Sends {"associate": true} for the load and, on a 2xx status, passes the same load to
     * openCheckerOrder.
     */
    override fun associateLoadToUser(load: Load) {
        val map = HashMap<String, Boolean>()

        map["associate"] = true

        api!!.updateLoad(load.id, map)
            .enqueue(object : Callback<Any> {
                override fun onResponse(call: Call<Any>, response: Response<Any>) {
                    // Only a successful status opens the order.
                    if (response.isSuccessful) view.openCheckerOrder(load) else view.onError()
                }
                override fun onFailure(call: Call<Any>, t: Throwable) {
                    view.onError()
                }
            })
    }


    /**
     * Runs only when a user is logged in; an empty loads list produces no callback and errors are
     * ignored, so the view hears nothing in those cases.
     */
    override fun getLoadsToCheckRelease() {
        if (ApplicationSingleton.user != null){
            subscriptions.add(
                api!!.getUserLoads(ApplicationSingleton.user!!.user_id)!!
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                        {
                                response ->
                            if (response.loads.isNotEmpty())
                                view.checkReleaseFromLoads(response.loads)
                        },
                        { }
                    )
            )
        }


    }

    override fun putUserResponsibleLoad(loadId: Int){
        val map = HashMap<String, Int>()

        // -1 marks that no user is logged in
        map["user_id"] = ApplicationSingleton.user?.user_id ?: -1

        // With no logged-in user no request is made and onError is called at once.
        if (map["user_id"] != -1) {
            api!!.updateLoadResponsible(loadId, map)
                .enqueue(object : Callback<Any> {
                    override fun onResponse(call: Call<Any>, response: Response<Any>) {
                        // Only 200 counts; other 2xx codes such as 204 also end in onError.
                        if (response.code() == 200) {
                            view.responsibleSuccess()
                        } else {
                            view.onError()
                        }
                    }

                    override fun onFailure(call: Call<Any>, t: Throwable) {
                        view.onError()
                    }
                })
        }
        else{
            view.onError()
        }
    }
}
