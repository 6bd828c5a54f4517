/*
 * Fetches the assembler's queue and the orders tied to the current user, then routes each outcome
 * to the queue activity. Every request uses the role and locality from ApplicationSingleton when
 * they are set, or otherwise the user's first role and first locality. The Rx requests run on the
 * io scheduler, deliver on the main thread, and are collected in one shared CompositeDisposable.
 * Leaving a queue uses a Retrofit callback instead, and treats only status 200 as success. When
 * new orders arrive, the presenter either sends the visible queue screen back to orders or asks
 * the stored order presenter to reload.
 */
package br.com.galtedor.ui.assembler.assemblerQueue

import android.app.ActivityManager
import android.app.Application
import android.content.Context

import br.com.galtedor.BaseApp
import br.com.galtedor.R
import br.com.galtedor.api.ApiService
import br.com.galtedor.utils.ApplicationSingleton
import br.com.galtedor.utils.Notification

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import javax.inject.Inject

import retrofit2.Call
import retrofit2.Response

class AssemblerQueuePresenter(
    private var context: Context,
    private var view: AssemblerQueueActivity,
    applicationComponent: Application
) :
    AssemblerQueueContract.Presenter {

    /**
     * Holds each Rx subscription this presenter starts; the shown code only adds to it.
     */
    private val subscriptions = CompositeDisposable()

    @Inject
    lateinit var api: ApiService

    /**
     * Injects api during construction, so applicationComponent must be a BaseApp or this cast
     * throws before any request can run.
     */
    init {
        (applicationComponent as BaseApp).applicationComponent.inject(this)
    }

    override fun getQueue() {
        val user = ApplicationSingleton.user
        if (user != null) {
            // The fallbacks read index 0, so a user with no roles, or with a null or empty
            // localities list, throws here instead of reaching onError.
            val idRole = ApplicationSingleton.roleId ?: user.roles[0].id
            val localityId = ApplicationSingleton.localityId ?: user.localities!![0].id
            val subscription = api.getQueue(localityId = localityId, userRole = idRole)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // An empty queue calls queueIsEmpty instead of passing an empty list; for
                    // example, two entries go to returnQueue together with the queue's name.
                    if (it.request_queue.isNotEmpty()) {
                        view.returnQueue(it.request_queue, it.request_queue_name)
                    } else {
                        view.queueIsEmpty()
                    }
                }, {
                    // A network or parsing error lands here and is shown the same way as a missing
                    // user.
                    view.onError()
                })
            subscriptions.add(subscription)
        } else {
            view.onError()
        }
    }

    override fun getOrders() {
        // A missing user skips the request before these lookups run.
        if (ApplicationSingleton.user == null) return
        // Uses the same role and locality fallback as getQueue, written with explicit null checks;
        // the early return makes the user!! reads non-null here.
        val idRole = if (ApplicationSingleton.roleId != null) {
            ApplicationSingleton.roleId!!
        } else {
            ApplicationSingleton.user!!.roles[0].id
        }
        val localityId =
            if (ApplicationSingleton.localityId != null) ApplicationSingleton.localityId!!
            else ApplicationSingleton.user!!.localities!![0].id

        ApplicationSingleton.user?.let {
            val subscription =
                api.getOrdersUserAssociated(id = it.user_id, selectedRole = idRole, localityId = localityId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        // Only a non-empty order list navigates back to orders; an empty list
                        // leaves the queue screen as it is.
                        if (it.orders.isNotEmpty()) {
                            view.backToOrder(false)

                        }
                    }, {
                        it.toString()
                    })
            subscriptions.add(subscription)
        }


    }

    override fun openDialogQueue() {
        view.showDialogExitQueue()
    }

    override fun removedQueue(nameQueue: String) {
        if (ApplicationSingleton.user != null) {
            // The server receives the queue name and the user id as a string under the keys queue
            // and item.
            val params = hashMapOf(
                "queue" to nameQueue,
                "item" to ApplicationSingleton.user!!.user_id.toString()
            )

            val callback = api.removeFromQueue(params)
            callback.enqueue(object : retrofit2.Callback<Any> {
                override fun onResponse(call: Call<Any>, response: Response<Any>) {
                    // Only exactly 200 counts as success; any other code, such as 204, is treated
                    // as a failure.
                    if (response.code() == 200) {
                        view.removedSuccess()
                    } else {
                        view.removedFailed()
                    }
                }

                // A transport failure, such as no connection, ends the same way as a non-200
                // reply.
                override fun onFailure(call: Call<Any>, t: Throwable) {
                    view.removedFailed()
                }

            })
        } else {
            view.removedFailed()
        }
    }

    /**
     * Navigates only when the queue screen is on top, so the call does not pull orders forward
     * while another screen is showing.
     */
    override fun removedQueueService() {
        if (activityIsRunning(this.view)) {
            view.backToOrder(false)
        }
    }

    override fun getOrdersService() {
        // Unlike getOrders, this also posts a notification for new orders and then chooses between
        // navigation and a reload of the order presenter.
        if (ApplicationSingleton.user != null) {
            val idRole = ApplicationSingleton.roleId ?: ApplicationSingleton.user!!.roles[0].id
            val localityId = ApplicationSingleton.localityId ?: ApplicationSingleton.user!!.localities!![0].id
            subscriptions.add(
                api.getOrdersUserAssociated(
                    id = ApplicationSingleton.user!!.user_id,
                    selectedRole = idRole,
                    localityId = localityId
                )
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        if (it.orders.isNotEmpty()) {
                            val notification = Notification()
                            notification.newNotification(
                                view,
                                context.resources.getString(R.string.new_list),
                                context.resources.getString(R.string.new_list_text)
                            )

                            // If the queue screen is not on top, the stored order presenter, when
                            // one is set, refreshes its own list instead.
                            if (activityIsRunning(this.view)) {
                                view.backToOrder(false)

                            } else {
                                ApplicationSingleton.presenterOrder?.apply {
                                    getOrders()
                                }
                            }
                        }
                    }, {
                    })
            )
        }
    }

    // True when the queue screen is the top activity of the current task
    private fun activityIsRunning(context: Context): Boolean {
        val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // 2147483647 is Int.MAX_VALUE, so the task count is not capped, but only entry 0, the
        // front task, is read.
        val runningTaskInfo = manager.getRunningTasks(2147483647)

        // The comparison ignores case, and a null topActivity gives false because the class name
        // on the right is never null.
        return runningTaskInfo[0].topActivity?.className.equals(
            AssemblerQueueActivity::class.java.name,
            true
        )
    }
}
