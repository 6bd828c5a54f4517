/*
 * Declares the Retrofit contract for the app's HTTP backend, with one request per method: @Path
 * fills the {id} segment, @Query appends URL parameters and @Body is serialized as the request
 * body by the configured converter. Methods that return Observable give a cold RxJava stream that
 * sends the request when subscribed. Methods that return Call must be executed or enqueued by the
 * caller, and the one suspend method returns the decoded body straight to a coroutine. Every path
 * starts with a slash, so each one resolves against the host root, not against any path in the
 * base URL.
 */
package br.com.galtedor.api

import br.com.galtedor.models.BlindConferenceErrorResponse
import br.com.galtedor.models.CheckingProgressModel
import br.com.galtedor.models.DivergentProductResponse
import br.com.galtedor.models.LoadReleasedResponse
import br.com.galtedor.models.MappingNotFoundProducts
import br.com.galtedor.models.Order
import br.com.galtedor.models.OrderError
import br.com.galtedor.models.OrderMounted
import br.com.galtedor.models.Ranking
import br.com.galtedor.models.RankingData
import br.com.galtedor.models.RequestQueue
import br.com.galtedor.models.ResponseFragilities
import br.com.galtedor.models.ResponseHistory
import br.com.galtedor.models.ResponseLoad
import br.com.galtedor.models.ResponseLoads
import br.com.galtedor.models.ResponseOrderProducts
import br.com.galtedor.models.ResponseOrders
import br.com.galtedor.models.ResponsePackages
import br.com.galtedor.models.ResponseProductFamily
import br.com.galtedor.models.ResponseProductGroup
import br.com.galtedor.models.ResponseProductLines
import br.com.galtedor.models.ResponseProducts
import br.com.galtedor.models.ResponseSortedOrderProducts
import br.com.galtedor.models.User
import br.com.galtedor.models.VehicleResponse
import br.com.galtedor.models.VerificationPrdQtdConferenceResponse
import br.com.galtedor.models.driver.ResponseDeliveries
import br.com.galtedor.models.driver.ResponseDriverProduct
import br.com.galtedor.utils.ApplicationSingleton

import io.reactivex.Observable

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface ApiService {

    /**
     * Credentials go as a string-to-string map in the body, and the reply is decoded into User.
     */
    @POST("/api/v1/login")
    fun userLogin(@Body parms: HashMap<String, String>): Observable<User>

    /**
     * When the caller omits page and quantity, the request asks for page 1 with 14 items;
     * search_type and search have no default and are always sent.
     */
    @GET("/api/v1/users/{id}/loads")
    fun makeLoadsSearch(@Path("id") id: Int,
                        @Query("locality_id") localityId: Int,
                        @Query("page") page: Int = 1,
                        @Query("quantity") quantity: Int = 14,
                        @Query("search_type") searchType: String,
                        @Query("search") search: String
    ): Observable<ResponseLoads>

    /**
     * Three methods target this same URL. This variant returns an Observable and sends no token.
     */
    @GET("/api/v1/users/{id}/orders")
    fun getOrdersUserAssociated(@Path("id") id: Int,
                                @Query("selected_role") selectedRole: Int,
                                @Query("locality_id") localityId: Int
    ): Observable<ResponseOrders>

    /**
     * Reads the request queue for one locality and role.
     */
    @GET("/api/v1/order/request_queue")
    fun getQueue(
            @Query("locality_id") localityId: Int,
            @Query("selected_role") userRole: Int): Observable<RequestQueue>

    /**
     * The body map holds only integer values; the reply is decoded into RequestQueue, like
     * getQueue.
     */
    @POST("/api/v1/order/request")
    fun enterQueue(@Body params: HashMap<String, Int>): Call<RequestQueue>

    /**
     * The reply is typed Any, so callers can use only the call's outcome, not a typed body.
     */
    @POST("/api/v1/order/remove_from_queue")
    fun removeFromQueue(@Body params: HashMap<String, String>): Call<Any>

    /**
     * Sends the same request as getOrdersUserAssociated but as a Call, so the caller chooses
     * synchronous execute or an enqueued callback.
     */
    @GET("/api/v1/users/{id}/orders")
    fun getOrdersUserAssociatedV2(@Path("id") id: Int,
                                  @Query("selected_role") selectedRole: Int,
                                  @Query("locality_id") localityId: Int
    ): Call<ResponseOrders>

    /**
     * The token goes as a query parameter, so it becomes part of the request URL.
     */
    @GET("/api/v1/users/{id}/orders")
    fun getOrdersUserAssociatedByToken(@Path("id") id: Int,
                                @Query("selected_role") selectedRole: Int,
                                @Query("locality_id") localityId: Int,
                                @Query("token") token: String
    ): Observable<ResponseOrders>

    /**
     * A PUT with no body; the order id in the path is the only input.
     */
    @PUT("/api/v1/orders/{id}/lp_request_order")
    fun associatedOrderLp(@Path("id") orderId: Int): Call<Any>

    @GET("/api/v1/orders/{id}/sorted_order_products_lp")
    fun getSortedOrderProductsLP(@Path("id") orderId: Int): Observable<ResponseSortedOrderProducts>

    @PUT("/api/v1/orders/{id}/order_transported")
    fun finishLpIntegralTransported(@Path("id") orderId: Int): Call<Any>

    /**
     * The body maps string keys to inner maps of integers, so it is serialized as an object whose
     * values are objects; finalizeOrder and approveOrder use the same shape.
     */
    @POST("/api/v1/order/start")
    fun startOrder(@Body params: HashMap<String, Map<String, Int>>): Call<Any>

    @POST("/api/v1/order/end")
    fun finalizeOrder(@Body params: HashMap<String, Map<String, Int>>): Call<Any>

    /**
     * The order id goes in the path, and the body carries string values.
     */
    @POST("/api/v1/order/{id}/token")
    fun insertToken(@Path("id") orderId: Int,
                    @Body params: HashMap<String, String>): Call<Any>

    @GET("/api/v1/users/{id}/orders_refused")
    fun getUserOrdersRefused(@Path("id") id: Int): Observable<ResponseOrders>

    /**
     * Filters the user's orders by vehicle name as well as locality and role.
     */
    @GET("/api/v1/users/{id}/orders_by_vehicle")
    fun getOrdersUserAssociatedByVehicle(@Path("id") id: Int, @Query("locality_id") localityId: Int,
                                         @Query("selected_role") selectedRole: Int,
                                         @Query("name") vehicleName: String
    ): Observable<ResponseOrders>

    @POST("/api/v1/orders/{id}/approve")
    fun approveOrder(@Path("id") orderId: Int,
                     @Body params: HashMap<String, Map<String, Int>>): Call<Any>

    @POST("/api/v1/orders/{id}/attempt")
    fun orderAttempts(@Path("id") orderId: Int): Call<Any>

    /**
     * Body values are typed Any, so each entry is serialized according to its runtime type.
     */
    @POST("/api/v1/orders/{id}/block")
    fun orderBlock(@Path("id") orderId: Int,
                   @Body params: HashMap<String, Any>
    ): Call<Any>

    @POST("/api/v1/orders/{id}/unblock")
    fun unblockOrder(@Path("id") orderId: Int): Call<Any>

    /**
     * Paged like makeLoadsSearch: page 1 and 14 items by default, with search_type and search
     * required.
     */
    @GET("/api/v1/orders/blocked")
    fun getOrdersBlockedFiltered( @Query("locality_id") localityId: Int,
                                  @Query("page") page: Int = 1,
                                  @Query("quantity") quantity: Int = 14,
                                  @Query("search_type") searchType: String,
                                  @Query("search") search: String): Observable<ResponseOrders>

    /**
     * Sends integer fields as a PUT on a load; updateLoadResponsible uses the same URL with a
     * HashMap body.
     */
    @PUT("/api/v1/loads/{id}")
    fun updateVehicleFromLoad(@Path("id") loadId: Int,
                              @Body params: Map<String, Int>
    ): Call<Any>

    /**
     * Uses a root path outside /api/v1; show_my_position is sent as the text true or false.
     */
    @GET("/rankings.json")
    fun getRanking(@Query("size") size: Int,
                   @Query("show_my_position") showPosition: Boolean
    ): Call<RankingData>

    /**
     * updateOrder and getOrderById share this root path; getOrderById takes a Long id, unlike the
     * Int ids used elsewhere.
     */
    @PUT("/orders/{id}.json")
    fun updateOrder(@Path("id") orderId: Int,
                    @Body params: HashMap<String, Boolean>): Call<Any>

    @GET("/orders/{id}.json")
    fun getOrderById(@Path("id") orderId: Long): Call<Order>

    /**
     * Body values may be null, and how null entries are written depends on the converter. Retrofit
     * binds parameters by annotation, so listing the body before the path has no effect.
     */
    @PUT("/api/v1/products/{id}")
    fun updatePackageProductStockAdm(@Body productParams: HashMap<String, String?>,
                                     @Path("id") productId: Long
    ): Call<Any>


    /**
     * Product groups, families and lines are each fetched whole, with no paging parameters.
     */
    @GET("/api/v1/product_groups")
    fun getProductGroups(): Observable<ResponseProductGroup>

    @GET("/api/v1/product_families")
    fun getProductFamilies(): Observable<ResponseProductFamily>

    @GET("/api/v1/product_lines")
    fun getProductLines(): Observable<ResponseProductLines>

    /**
     * The package id is a Long and the body carries string fields.
     */
    @PUT("/api/v1/packages/{id}")
    fun updatePackageStockAdm(@Body packageParams: HashMap<String, String>,
                              @Path("id") packageId: Long): Call<Any>

    /**
     * Same URL as getProductsLocationStockAdm, which also sends order=assembly_sequence by
     * default; this variant sends no order parameter.
     */
    @GET("/api/v1/products")
    fun getProductsStockAdm(@Query("page") page: Int, @Query("quantity") quantity: Int): Observable<ResponseProducts>

    @GET("/api/v1/products")
    fun getProductsLocationStockAdm(@Query("page") page: Int, @Query("quantity") quantity: Int,
                                    @Query("order") order: String = "assembly_sequence"
    ): Observable<ResponseProducts>

    /**
     * Default paging is page 1 with 20 items, more than the 14 used by other paged searches.
     */
    @GET("/api/v1/vehicles")
    fun getVehiclesByParams(@Query("search_params") searchParam: String,
                            @Query("page") page: Int = 1,
                            @Query("quantity") quantity: Int = 20): Observable<VehicleResponse>

    /**
     * Same URL as getPagedUserLoads but with no query parameters. The paged variant sends the role
     * under the key role, not selected_role.
     */
    @GET("/api/v1/users/{id}/loads")
    fun getUserLoads(@Path("id") userId: Int): Observable<ResponseLoads>

    @GET("/api/v1/users/{id}/loads")
    fun getPagedUserLoads(@Path("id") userId: Int,
                          @Query("locality_id") localityId: Int,
                          @Query("page") page: Int,
                          @Query("quantity") quantity: Int,
                          @Query("role") role: Int
    ): Observable<ResponseLoads>

    /**
     * A null loadStepId is dropped from the query by Retrofit, so the search is not narrowed to a
     * step. Parameters bind by annotation, so the different argument order from getLoadsExpedition
     * is harmless.
     */
    @GET("/api/v1/loads/load_expeditions")
    fun getLoadsExpeditionFiltered( @Query("selected_role") userRole: Int,
                                    @Query("locality_id") localityId: Int,
                                    @Query("load_step_id") loadStepId: Int?,
                                    @Query("search_type") searchType: String,
                                    @Query("search") search: String
    ): Observable<ResponseLoads>

    /**
     * Same endpoint without search terms; a null loadStepId again leaves load_step_id out of the
     * URL.
     */
    @GET("/api/v1/loads/load_expeditions")
    fun getLoadsExpedition( @Query("locality_id") localityId: Int,
                            @Query("selected_role") userRole: Int,
                            @Query("load_step_id") loadStepId: Int?
    ): Observable<ResponseLoads>

    /**
     * The reply for one load is decoded into ResponseLoad, as in getLoadOrdersById.
     */
    @GET("/api/v1/loads/{id}/full_pallet_orders")
    fun getPalletCompleteOrders(@Path("id") loadId: Int): Observable<ResponseLoad>

    @GET("/api/v1/orders/{id}/sorted_order_products")
    fun getSortedOrderProducts(@Path("id") orderId: Int): Observable<ResponseSortedOrderProducts>

    /**
     * Asks for the ranking of one locality and role; top_five is sent as true or false.
     */
    @GET("/api/v1/indicators/ranking")
    fun getRankingTopFive(@Query("locality_id") locality: Int, @Query("top_five") topFive: Boolean,
                          @Query("role_id") role: Int): Observable<Ranking>

    /**
     * gateExit and gateEntry both post a string map for the load in the path.
     */
    @POST("/api/v1/loads/{id}/gate_exit")
    fun gateExit(@Path("id") loadId: Int,
                 @Body params: HashMap<String, String>): Call<Any>

    @POST("/api/v1/loads/{id}/delete_checkin_products")
    fun deleteCheckInProducts(@Path("id") loadId: Int): Call<Any>

    @POST("/api/v1/loads/{id}/gate_entry")
    fun gateEntry(@Path("id") loadId: Int,
                  @Body params: HashMap<String, String>): Call<Any>

    /**
     * Check-in returns VerificationPrdQtdConferenceResponse, the same type as loadCheckout and
     * verifyProductsQuantities.
     */
    @POST("/api/v1/loads/{id}/checkin")
    fun loadChecking(@Path("id") loadId: Int, @Body params: HashMap<String, Any>): Call<VerificationPrdQtdConferenceResponse>

    /**
     * Release returns its own LoadReleasedResponse instead of an untyped body.
     */
    @POST("/api/v1/loads/{id}/released")
    fun loadRelease(@Path("id") loadId: Int, @Body params: HashMap<String, Any>): Call<LoadReleasedResponse>

    /**
     * Only the load id is sent; no body describes the divergences.
     */
    @POST("/api/v1/loads/{id}/resolve_divergencies")
    fun resolveDivergentProducts(@Path("id") loadId: Int): Call<Any>

    @GET("/api/v1/orders/{id}/blind_conference_errors")
    fun getProductsBlindConferenceErrors(@Path("id") orderId: Int) : Observable<BlindConferenceErrorResponse>

    @GET("/api/v1/loads/{id}/divergence_load_products")
    fun getLoadDivergentProducts(@Path("id") load_id: Int) : Observable<DivergentProductResponse>

    /**
     * The body nests one level, with string keys mapping to maps of mixed values;
     * blindConferenceRefuse uses the same shape.
     */
    @POST("/api/v1/orders/{id}/refuse")
    fun sendOrderErrors(@Path("id") orderId: Int,
                        @Body params: HashMap<String, Map<String, Any>>
    ): Call<Any>

    /**
     * The body holds mixed values, and the reply is decoded into a verification result.
     */
    @POST("/api/v1/orders/{id}/blind_conference_check")
    fun verifyProductsQuantities(@Path("id") orderId: Int,
                        @Body params: HashMap<String, Any>
    ): Call<VerificationPrdQtdConferenceResponse>

    @POST("/api/v1/orders/{id}/approve_assembling")
    fun validateRefuseOrder(@Path("id") orderId: Int): Call<Any>

    @POST("/api/v1/orders/{id}/blind_conference_refuse")
    fun blindConferenceRefuse(@Path("id") orderId: Int,
                              @Body params: HashMap<String, Map<String, Any>>): Call<Any>

    /**
     * Order products and order histories are read per order id as Observables.
     */
    @GET("/api/v1/orders/{id}/order_products")
    fun getOrderProducts(@Path("id") orderId: Int): Observable<ResponseOrderProducts>

    @GET("/api/v1/orders/{id}/order_histories")
    fun getOrderHistories(@Path("id") orderId: Int): Observable<ResponseHistory>

    /**
     * Posts only the load id; the path is used as written.
     */
    @POST("/api/v1/loads/{id}/finnish_delivery")
    fun finishDriverDelivery(@Path("id") loadId: Int): Call<Any>

    /**
     * The driver endpoints send the locality under the key locality, not locality_id.
     */
    @GET("/api/v1/loads/{id}/deliveries")
    fun getDeliveriesDriver(@Path("id") loadId: Int,
                       @Query("locality") localityId: Int
    ): Observable<ResponseDeliveries>

    @GET("/api/v1/loads_to_deliver")
    fun getLoadsDriver(@Query("locality") localityId: Int
    ): Observable<ResponseLoads>

    /**
     * Filters driver products by load, delivery sequence and client together.
     */
    @GET("/api/v1/sorted_delivery_products")
    fun getProductsDriver(@Query("load_id") loadId: Int,
                          @Query("delivery_sequence") deliverySequence: Int,
                          @Query("client_id") clientId: Int
    ): Observable<ResponseDriverProduct>

    @GET("/api/v1/fragilities")
    fun getFragilities(): Observable<ResponseFragilities>

    /**
     * Root-path PUT with boolean fields; updateLoadNumber uses the same URL with string values.
     */
    @PUT("/loads/{id}")
    fun updateLoad(@Path("id") loadId: Int,
                   @Body params: HashMap<String, Boolean>): Call<Any>

    /**
     * The root-path endpoints here decode a bare JSON array into a List, not into a wrapper
     * response type.
     */
    @GET("/quantity_orders_mounted")
    fun getQtdOrdersMounted(@Query("assembler") assembler: String): Observable<List<OrderMounted>>

    @GET("/orders")
    fun getOrdersVehicle(@Query("vehicle") vehicle: String
    ): Observable<List<Order>>

    @GET("/orders")
    fun getOrdersStackerComplete(): Observable<List<Order>>

    /**
     * The relative URL already carries a bare to_validate query parameter with no value.
     */
    @GET("/orders?to_validate")
    fun getOrdersToValidate(): Observable<List<Order>>

    @GET("/api/v1/packages/all_packages")
    fun getPackagesStockAdm(): Observable<ResponsePackages>

    /**
     * Filters packages by name with a chosen quantity and no page parameter.
     */
    @GET("/api/v1/packages")
    fun getPackagesFilteredName(@Query("quantity") quantity: Int,
                               @Query("name") name: String): Observable<ResponsePackages>

    @GET("/api/v1/packages")
    fun getPackagesPage(@Query("page") page: Int, @Query("quantity") quantity: Int): Observable<ResponsePackages>

    @GET("/api/v1/products")
    fun getProductsStockAdmFilteredName(@Query("quantity") quantity: Int,
                                         @Query("name") name: String
    ): Observable<ResponseProducts>

    /**
     * Name search over products; order defaults to assembly_sequence, as in
     * getProductsLocationStockAdm.
     */
    @GET("/api/v1/products")
    fun getProductsLocationFilteredName(@Query("quantity") quantity: Int,
                                        @Query("name") name: String,
                                        @Query("order") order: String = "assembly_sequence"
    ): Observable<ResponseProducts>

    @PUT("/api/v1/products/{id}")
    fun updateLocationProductStockAdm(@Path("id") productId: Int, @Body params: HashMap<String, String>): Call<Any>

    /**
     * The locality default is evaluated on each call: the selected locality, otherwise the id of
     * the first locality of the current user. If both are null, Retrofit leaves locality_id out of
     * the URL.
     */
    @GET("/api/v1/expedition_fixed_products")
    fun getProductsToCheckingCheckout(
            @Query("load_step_id") load_step: Int,
            @Query("locality_id") locality: Int? = ApplicationSingleton.localityId
                    ?: ApplicationSingleton.user?.localities?.first()?.id
    ): Observable<MappingNotFoundProducts>

    /**
     * Checkout posts mixed values and gets the same verification result type as check-in.
     */
    @POST("/api/v1/loads/{id}/checkout")
    fun loadCheckout(@Path("id") loadId: Int, @Body params: HashMap<String, Any>): Call<VerificationPrdQtdConferenceResponse>

    @PUT("/loads/{id}")
    fun updateLoadNumber(@Path("id") loadId: Int,
                         @Body params: HashMap<String, String>): Call<Any>

    @PUT("/api/v1/loads/{id}")
    fun updateLoadResponsible(@Path("id") loadId: Int,
                         @Body params: HashMap<String, Int>): Call<Any>

    /**
     * A PUT with no body that acts only on the order id.
     */
    @PUT("/api/v1/orders/{id}/quarantine")
    fun sendOrderQuarantine(@Path("id") orderId: Int): Call<Any>

    @POST("/api/v1/loads/{id}/park")
    fun parkLoad(@Path("id") loadId: Int): Call<Any>

    /**
     * The save endpoints for blind conference, assembling and checking all send a
     * CheckingProgressModel as the body.
     */
    @POST("/api/v1/orders/{id}/save_blind_checking_progress")
    fun saveBlindConferenceProgress(@Path("id") orderId: Int,
                        @Body params: CheckingProgressModel
    ): Call<Any>

    /**
     * Root-path lookup that returns a bare list of errors for an order.
     */
    @GET("/algorithm_errors")
    fun getError(@Query("order_id") orderId: Int): Observable<List<OrderError>>

    @POST("/api/v1/orders/{id}/save_assembling_progress")
    fun saveAssemblingProgress(@Path("id") orderId: Int,
                               @Body params: CheckingProgressModel
    ): Call<Any>

    @POST("/api/v1/orders/{id}/save_checking_progress")
    fun saveCheckingProgress(@Path("id") orderId: Int,
                               @Body params: CheckingProgressModel
    ): Call<Any>

    /**
     * As a suspend function, it returns the decoded body directly, and Retrofit throws if the HTTP
     * status is not a success. A null search drops the name parameter, while packageGeneric is
     * still sent as false when the caller omits it.
     */
    @GET("/api/v1/products")
    suspend fun searchNotFoundProducts(@Query("name") search: String?,
                               @Query("page") page: Int,
                               @Query("quantity") quantity: Int,
                               @Query("packageGeneric") packageGeneric: Boolean = false,
    ): MappingNotFoundProducts

    /**
     * Sequenced loads are filtered by locality only.
     */
    @GET("/api/v1/loads/sequenced_loads")
    fun getSequenceLoads(@Query("locality") localityId: Int): Observable<ResponseLoads>

    @GET("/api/v1/loads/{id}/orders")
    fun getLoadOrdersById(@Path("id") loadId: Int): Observable<ResponseLoad>

    /**
     * Body values may be null; how those entries are written depends on the converter.
     */
    @POST("/api/v1/orders/change_location")
    fun changeUserLocality(@Body location: Map<String, String?>): Call<Any>

    /**
     * list_all is sent as false unless the caller passes true.
     */
    @GET("/api/v1/loads/{id}/checkin_products")
    fun getProductsToCheckingCheckoutSapIntegration(@Path("id") loadId: Int,
                                                    @Query("list_all") listAll: Boolean = false,
    ): Observable<MappingNotFoundProducts>
}
