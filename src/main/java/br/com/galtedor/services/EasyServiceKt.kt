/*
 * Routes websocket channel messages to whichever presenter in ApplicationSingleton should refresh.
 * getOrders picks an event by substring match and re-parses the nested message JSON for events
 * that carry data. Safe calls skip any presenter that is absent. Two paths depend on the
 * foreground screen, which is found by comparing the top activity's class name from
 * ActivityManager. As a result, the same event either reloads the current screen in place or opens
 * another screen.
 */
@file:JvmName("EasyServiceKt")

package br.com.galtedor.services

import android.app.ActivityManager
import android.content.Context
import br.com.galtedor.utils.ApplicationSingleton
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import org.json.JSONObject

/**
 * Returns the fully qualified class name of the top activity in the most recent running task.
 * Requires appContext to be set.
 */
private fun getActivityName(): String {
    val am = (ApplicationSingleton.appContext!!.getSystemService(Context.ACTIVITY_SERVICE)) as ActivityManager
    val taskInfo = am.getRunningTasks(1)
    val componentInfo = taskInfo[0].topActivity!!

    return componentInfo.className
}

private fun getOrdersAssembleHome(homeBack: Boolean, orderId: Int) {
    // If assembler home is already in front, orders are reloaded in place. Otherwise homeBack
    // chooses which opener receives orderId.
    if (getActivityName() == "br.com.galtedor.ui.assembler.assemblerHome.AssemblerHomeActivity"){
        ApplicationSingleton.presenterOrder?.getOrders()
    } else {
        if (homeBack) ApplicationSingleton.presenterOrder?.openAssemblerHome(orderId)
        else ApplicationSingleton.presenterOrder?.openAssemblerHomeUserUpdated(orderId)
    }
}

private fun loadUpdated() {
    // Nothing reloads when there is no current order, or when the foreground screen is none of the
    // three assembler screens.
    val order = ApplicationSingleton.order
    if (order != null) {
        when (getActivityName()) {
            "br.com.galtedor.ui.assembler.assemblerBuildOrder.AssemblerBuildOrderActivity" -> {
                ApplicationSingleton.presenterBuildOrder?.getOrderProducts(order.id)
            }
            "br.com.galtedor.ui.assembler.assemblerProducts.AssemblerProductsActivity" -> {
                ApplicationSingleton.presenterProducts?.getProducts(order.id)
            }
            "br.com.galtedor.ui.assembler.assemblerQuarantine.AssemblerQuarantineActivity" -> {
                ApplicationSingleton.presenterQuarantine?.getOrderProducts(order.id)
            }
        }
    }
}

// Routes a websocket message to the presenter that handles its event type
internal fun getOrders(response: String) {
    // Branches are tested in order and only the first match runs. For example, a text containing
    // both order_updated and new_order is handled only as order_updated.
    when {
        response.contains("order_updated") -> {
            ApplicationSingleton.presenterOrder?.updateValidationStatusEasyService()
        }
        response.contains("refused_order") -> {
            if (response.contains("message"))  {
                val json = JSONObject(response)

                // The message field holds nested JSON, so its string form is parsed again before
                // pallet_type is read.
                val message = JSONObject(json["message"].toString())
                val pallet_type = message["pallet_type"]

                ApplicationSingleton.presenterOrder?.getOrdersRefusedService(pallet_type.toString())
            }
        }
        response.contains("new_order") -> {
            // When a queue presenter exists, the queue refreshes at once and its orders are
            // fetched one second later. When it is absent, the order presenter reloads instead.
            if (ApplicationSingleton.presenterQueue != null) {
                val executorOrder = Executors.newSingleThreadScheduledExecutor()
                executorOrder.schedule({
                    ApplicationSingleton.presenterQueue?.getOrdersService()
                }, 1, TimeUnit.SECONDS)
                executorOrder.shutdown()
                ApplicationSingleton.presenterQueue?.getQueue()
            } else {
                ApplicationSingleton.presenterOrder?.getOrders()
            }
        }
        response.contains("sequence_reseted") -> {
            if (response.contains("message")) {
                val json = JSONObject(response)

                val message = JSONObject(json["message"].toString())
                // order_id is converted through its string form, so both 42 and "42" yield 42.
                val orderId = message["order_id"].toString()

                getOrdersAssembleHome(true,orderId.toInt())
            }
            // Runs even when no message is present, after any navigation done above.
            ApplicationSingleton.presenterOrder?.getOrders()
        }
        response.contains("removed_from_queue") -> {
            ApplicationSingleton.presenterQueue?.removedQueueService()
        }
        response.contains("user_updated") -> {
            val json = JSONObject(response)

            val message = JSONObject(json["message"].toString())
            val orderId = message["order_id"].toString()

            // Passing false sends a screen other than assembler home to the user-updated opener.
            getOrdersAssembleHome(false,orderId.toInt())
        }
        response.contains("queue_updated") -> {
            ApplicationSingleton.presenterQueue?.getQueue()
        }
        response.contains("load_updated") -> {
            loadUpdated()
        }
        response.contains("token_updated") -> {
            ApplicationSingleton.presenterOrder?.openChangedToken()
        }
    }
}
