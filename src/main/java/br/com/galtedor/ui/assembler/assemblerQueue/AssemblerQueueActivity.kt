/*
 * Shows the signed-in assembler's place in a queue and the full queue list. Data comes from
 * ApplicationSingleton.queueAssembler when it is cached, or else from the presenter, which reports
 * back through returnQueue, queueIsEmpty, onError, backToOrder, removedSuccess and removedFailed.
 * listQueue and queueName hold the current result, and the exit dialog reads queueName. onCreate
 * must create the presenter first, because every later presenter!! call depends on it.
 */
package br.com.galtedor.ui.assembler.assemblerQueue

import android.app.AlertDialog
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.os.Handler
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import br.com.galtedor.R
import br.com.galtedor.ext.gone
import br.com.galtedor.ext.stringResource
import br.com.galtedor.ext.toast
import br.com.galtedor.ext.visible
import br.com.galtedor.models.QueueData
import br.com.galtedor.ui.assembler.assemblerQueue.adapters.AssemblerQueueAdapter
import br.com.galtedor.ui.base.BaseActivity
import br.com.galtedor.utils.ApplicationSingleton
import br.com.galtedor.utils.RefreshController
import kotlinx.android.synthetic.main.activity_assembler_queue.*

class AssemblerQueueActivity: BaseActivity() {

    // Stays null until the cache or returnQueue sets it. getMyQueueData and buildListQueue
    // dereference it with !!, so fillQueue is only called after an assignment.
    private var listQueue: MutableList<QueueData>? = null
    private var myQueueData: QueueData? = null
    // When this is null or empty, confirming the exit dialog shows a toast instead of asking the
    // presenter to leave the queue.
    private var queueName: String? = null
    private var presenter: AssemblerQueueContract.Presenter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_assembler_queue)
        configureToolbar(true, "assembler_queue")


        presenter = AssemblerQueuePresenter(this, this, application)
        // Stores the presenter in the singleton so it can be reached from outside this activity.
        ApplicationSingleton.presenterQueue = presenter!!

        visible(loading)

        // With a cached queue the screen fills at once and no request is made. Otherwise the
        // loading view stays up until a presenter callback hides it.
        if (ApplicationSingleton.queueAssembler != null) {
            listQueue = ApplicationSingleton.queueAssembler!!.request_queue
            queueName = ApplicationSingleton.queueAssembler!!.request_queue_name
            fillQueue()
        } else {
            presenter!!.getQueue()
        }

        val shape = GradientDrawable()
        // The values are x/y radius pairs for top-left, top-right, bottom-right and bottom-left,
        // so only the two top corners are rounded.
        shape.cornerRadii = floatArrayOf(30f, 30f, 30f, 30f, 0f, 0f, 0f, 0f)
        shape.setColor(resources.getColor(R.color.colorPrimary))
        linear_header.background = shape

        assembler_queue_swipe.setOnRefreshListener {
            // Turns off the swipe spinner at once and shows the activity's own loading view in its
            // place.
            assembler_queue_swipe.isRefreshing = false
            presenter!!.getQueue()
            presenter!!.getOrders()
            visible(loading)
        }

    }

    override fun onResume() {
        super.onResume()

        ApplicationSingleton.assemblerContext = this

        presenter!!.getOrders()
        // This flag is true only between onResume and the next onPause or onStop.
        ApplicationSingleton.assemblerInQueue = true
        // The repeated order fetch is stopped in onPause, so it only runs while the screen is in
        // the foreground.
        RefreshController.getInstance().startConstantRefresh(Runnable {
            presenter!!.getOrders()
        }, 30000L, this)
        ApplicationSingleton.currentAssemblerActivity = this
    }

    override fun onStop() {
        super.onStop()
        ApplicationSingleton.assemblerInQueue = false
    }

    override fun onPause() {
        super.onPause()
        ApplicationSingleton.assemblerInQueue = false
        RefreshController.getInstance().stopConstantRefresh()
    }

    fun showDialogExitQueue() {

        val alertDialog = AlertDialog.Builder(this).create()
        val promptsView = layoutInflater.inflate(R.layout.dialog_confirmation_assembler_queue_exit, null)
        val tv_message_confirmation_text = promptsView.findViewById(R.id.title) as TextView
        val tv_sub_message_confirmation_text = promptsView.findViewById(R.id.tv_sub_message_confirmation_text) as TextView
        val bt_confirm = promptsView.findViewById(R.id.bt_confirm) as Button
        val bt_cancel = promptsView.findViewById(R.id.bt_cancel) as Button

        alertDialog.setCancelable(false)
        alertDialog.setView(promptsView)

        tv_message_confirmation_text.text = stringResource(this, R.string.exit_queue)
        tv_message_confirmation_text.setTypeface(tv_message_confirmation_text.typeface, Typeface.BOLD)
        gone(tv_sub_message_confirmation_text)

        bt_confirm.setBackgroundColor(resources.getColor(R.color.colorPrimary))
        bt_confirm.setOnClickListener {

            val current_queue = queueName
            if (!current_queue.isNullOrEmpty()) {
                visible(loading)
                presenter!!.removedQueue(current_queue)
            } else {
                toast(this, stringResource(this, R.string.not_possible_get_queue_name))
            }
            // The dialog is dismissed whether or not removal was requested.
            alertDialog.dismiss()

        }

        bt_cancel.setOnClickListener {
            alertDialog.dismiss()
        }

        alertDialog.show()

    }

    private fun fillQueue() {

        gone(loading)
        myQueueData = getMyQueueData()
        // Shows position 0 when the user is not in the list or has no position.
        tv_your_position.text = String.format(getString(R.string.await_in_queue_your_position_is), myQueueData?.position ?: 0)
        visible(tv_your_position)
        buildListQueue()

    }

    private fun getMyQueueData(): QueueData? {

        var result: QueueData? = null

        // Matches on name, and the last match wins if names repeat. ApplicationSingleton.user!!
        // throws if no user is set.
        listQueue!!.forEach {
            if (it.name == ApplicationSingleton.user!!.name)
                result = it
        }
        return result

    }

    private fun buildListQueue () {

        gone(loading)

        rv_queue_assembler.layoutManager = LinearLayoutManager(this)
        // A new adapter is built on every fill, so each result replaces the whole list.
        rv_queue_assembler.adapter = AssemblerQueueAdapter(listQueue!!)

    }

    fun returnQueue(resultQueue: MutableList<QueueData>, current_queue: String?) {

        // Runs on the UI thread, so the presenter can call it from any thread.
        runOnUiThread {

            gone(loading)
            listQueue = resultQueue
            queueName = current_queue
            fillQueue()

        }

    }

    // Only hides the loading view. The list and position shown before stay unchanged.
    fun queueIsEmpty() {

        runOnUiThread {
            gone(loading)
        }

    }

    fun onError() {

        runOnUiThread {

            gone(loading)
            toast(this, stringResource(this, R.string.error_has_occurred))

        }

    }

    fun backToOrder(wasInQueue: Boolean) {

        runOnUiThread {

            gone(loading)
            if (wasInQueue) {
                toast(this, stringResource(this, R.string.removed_queue))
            }
            backActivity()

        }

    }

    // Unlike the callbacks above, this touches views directly, so it must be called on the main
    // thread.
    fun removedSuccess () {

        gone(loading)
        toast(this, stringResource(this, R.string.removed_queue))

        // When isLogoff is set, the user is logged out instead of sent back.
        if (isLogoff) {
            logout()
        } else {
            backActivity()
        }

    }

    fun removedFailed () {

        gone(loading)
        toast(this, stringResource(this, R.string.error_has_occurred))

    }

    private fun backActivity() {

        val handler = Handler()
        // A Handler built without a looper uses the current thread's looper. back runs 1000 ms
        // later, after the toast has appeared.
        handler.postDelayed({ back() }, 1000)

    }

    private fun back () {

        finish()
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        if (item.itemId == R.id.action_exit) {
            // The exit dialog opens, and the item is still passed on to super.
            showDialogExitQueue()
        }

        return super.onOptionsItemSelected(item)

    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {

        menuInflater.inflate(R.menu.menu_logoff, menu)
        return true

    }

}
