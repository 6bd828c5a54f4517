/*
 * Shows a list of orders for the stacker to complete, with a search box that filters by number and
 * a periodic refresh that requests the list again. All data comes back through the presenter's
 * calls to listOrders, onEmptyOrders or onError. Checking an item stores it, asks for
 * confirmation, associates the order to the user and loads it, and stackingCompleted then slides
 * the card out and reloads. The refresh is stopped before each search or association and started
 * again on resume and 5000 ms after a search.
 */
package br.com.galtedor.ui.stacker.stackerCompleteHome

import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.Menu
import android.view.MenuItem
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import br.com.galtedor.R
import br.com.galtedor.ext.gone
import br.com.galtedor.ext.hideKeyboard
import br.com.galtedor.ext.invisible
import br.com.galtedor.ext.stringResource
import br.com.galtedor.ext.toast
import br.com.galtedor.ext.toastbottom
import br.com.galtedor.ext.visible
import br.com.galtedor.models.Order
import br.com.galtedor.ui.base.BaseActivity
import br.com.galtedor.ui.stacker.stackerCompleteHome.adapters.StackerCompleteAdapter
import br.com.galtedor.ui.stacker.stackerCompleteHome.adapters.StackerCompleteAdapter.OrdersViewHolder
import br.com.galtedor.utils.RefreshController
import com.podcopic.animationlib.library.AnimationType
import com.podcopic.animationlib.library.StartSmartAnimation
import kotlinx.android.synthetic.main.activity_stacker_complete_home.*

class StackerCompleteHomeActivity : BaseActivity(), StackerCompleteHomeContract.View {

   private lateinit var presenter: StackerCompleteHomeContract.Presenter
   private var adapter: StackerCompleteAdapter? = null
   private var layoutManager: LinearLayoutManager? = null
   // Trimmed search text that the periodic refresh passes on; empty means the full, unfiltered
   // list.
   private var mNumber: String = ""

   // These three are set together by onItemChecked and read later by the dialog buttons,
   // animationCardRight and associateOrderSucess, so they always refer to the last checked item.
   private var mCheckbox : CheckBox? = null
   private var mHolder: OrdersViewHolder? = null
   private var mOrder: Order? = null
   // Decides which message onEmptyOrders shows: "not found" during a search, the plain empty text
   // otherwise.
   private var isSearch: Boolean = false
   // Holds only the delayed refresh restart posted by newSearch, so onPause can drop it with
   // removeCallbacksAndMessages(null) without touching other posts.
   private val searchHandler = Handler()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_stacker_complete_home)
        configureToolbar(false)
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        changeToolbar()
        btn_return.setOnClickListener {
            returnToStackerHome()
        }
        presenter = StackerCompleteHomePresenter(this, this, application)

        // The keyboard's search key runs the same path as the search button; returning true
        // consumes that action, and every other action falls through to false.
        search_field.setOnEditorActionListener { _, actionId, _ ->
            when (actionId) {
                EditorInfo.IME_ACTION_SEARCH -> {
                    newSearch()
                    return@setOnEditorActionListener true
                }
            }
            false
        }

        search_field.addTextChangedListener(object : TextWatcher {
            // Only toggles the clear icon and isSearch while the user types; no request is made
            // until a search is started.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if(s.toString().isNotEmpty()){
                    isSearch = true
                    iv_close_search.visible()
                }else{
                    isSearch = false
                    iv_close_search.gone()
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun afterTextChanged(s: Editable) {
            }
        })

        btn_search_stacker_activity.setOnClickListener {
            newSearch()
        }

        // Clearing the field and then calling newSearch leaves mNumber empty, so the refresh that
        // restarts 5000 ms later asks for the full list.
        iv_close_search.setOnClickListener {
            search_field.setText("")
            isSearch = false
            newSearch()
        }

        // The first load is unfiltered; polling starts from onResume, which runs after onCreate.
        loading.visible()
        presenter.getOrders()
    }

    private fun returnToStackerHome() {
        finish()
        overridePendingTransition(R.anim.move_in_bottom, R.anim.move_out_bottom)
    }

    fun newSearch() {
        search_field.hideKeyboard()
        // Polling is stopped first so a refresh still using the old number can't overwrite the
        // filtered result.
        stopConstantRefresh()
        // Strips leading and trailing characters whose code is at or below a space, e.g. " 123\n"
        // becomes "123".
        mNumber = search_field.text.toString().trim { it <= ' ' }
        loading.visible()
        presenter.getOrdersFiltered(mNumber)
        // Polling resumes 5000 ms later with this number, unless onPause removes the post first.
        searchHandler.postDelayed({ startConstantRequest(mNumber) }, 5000)

    }

    fun changeToolbar() {
        btn_return.visible()
        toolbar_app.title = ""
        toolbar_app.findViewById<ImageView>(R.id.icon_toolbar).gone()
        toolbar_app.findViewById<TextView>(R.id.label).layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
        val params = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
        params.addRule(RelativeLayout.BELOW, R.id.label)
        toolbar_app.findViewById<TextView>(R.id.user_role).layoutParams = params
    }

    // Body of the periodic refresh. It chooses the full or filtered request and resets isSearch,
    // so an empty result shows the message that matches the current search state.
    fun callService(number: String) {
        if (mNumber.isEmpty()) {
            isSearch = false
            presenter.getOrders()
        } else {
            isSearch = true
            presenter.getOrdersFiltered(number)
        }
    }

    override fun listOrders(orders: MutableList<Order>) {
        empty_container.invisible()
        loading.invisible()
        // The adapter is null on the first result and after onEmptyOrders cleared it, so a new
        // adapter and layout manager are built; otherwise the existing list is updated in place.
        if(rv_stack_complete.adapter == null) {
            adapter = StackerCompleteAdapter(orders, this)
            layoutManager = LinearLayoutManager(this)
            rv_stack_complete.layoutManager = layoutManager
            rv_stack_complete.adapter = adapter
        }else{
            adapter!!.update(orders)
        }
        // Removes the tap-blocking overlay that stackingCompleted puts up.
        frame_transparent_no_click.gone()
    }

    override fun onItemChecked(order: Order, myHolder: OrdersViewHolder) {
        mCheckbox = myHolder.checkItem
        mOrder = order
        mHolder = myHolder
        showDialogItemCheck()
    }

    fun animationCardRight() {
        // Needs mHolder, so an item must have been checked before this runs.
        StartSmartAnimation.startAnimation(mHolder!!.view, AnimationType.SlideOutRight, 1000, 0, true)
    }

    fun showDialogItemCheck() {
        val dialog = AlertDialog.Builder(this).create()
        val dialogView = layoutInflater.inflate(R.layout.dialog_confirmation_stacker_use_order, null)
        val content = dialogView.findViewById<TextView>(R.id.tv_reload_dialog)
        val btnCancel = dialogView.findViewById<Button>(R.id.btn_cancel_list_in_use)
        val btnUse = dialogView.findViewById<Button>(R.id.btn_use_in_list)
        dialog.setView(dialogView)
        dialog.setCancelable(false)
        content.gone()
        btnCancel.setOnClickListener {
            // Cancel only clears the checkbox's activated state; the stored order stays but is not
            // used.
            mCheckbox!!.isActivated = false
            dialog.dismiss()
        }
        btnUse.setOnClickListener {
            // Polling is stopped so a refresh can't replace the list while the association is in
            // progress; it starts again on the next onResume.
            stopConstantRefresh()
            presenter.associateOrderToUser(mOrder!!, false)
            dialog.dismiss()
        }
        dialog.show()
    }

    override fun associateOrderFailed() {
        showDialogListInUse()
    }

    override fun associateOrderSucess() {
        // Loads the order stored by onItemChecked, with associate set to true.
        presenter.loadOrder(mOrder!!, true)
    }

    override fun failedFinalizeOrder() {
        toast(this, stringResource(this, R.string.error_finish_order))
    }

    override fun stackingCompleted() {
        // The visible overlay with an empty click listener absorbs taps during the 1000 ms
        // slide-out; listOrders or onEmptyOrders hides it again.
        frame_transparent_no_click.visible()
        frame_transparent_no_click.setOnClickListener {}
        animationCardRight()
        toast(this, stringResource(this, R.string.stacking_completed_uppercase))
        // After the animation's 1000 ms the list is reloaded, and onResume restarts polling with
        // the current mNumber.
        Handler().postDelayed({
            presenter.getOrders()
            onResume()
        }, 1000)
    }

   override fun onEmptyOrders() {
       loading.invisible()
       frame_transparent_no_click.gone()
       // Clearing the adapter makes the next listOrders build a fresh one.
       rv_stack_complete.adapter = null
       if(isSearch){
           empty_container.findViewById<TextView>(R.id.text_empty).text = stringResource(this, R.string.search_not_found)
       }else{
           empty_container.findViewById<TextView>(R.id.text_empty).text = stringResource(this, R.string.search_vehicle_empty)
       }
       empty_container.visible()
    }

    override fun onError() {
        loading.invisible()
        toastbottom(this, stringResource(this, R.string.error_has_occurred), stacker_complete_home_container)
    }

    fun startConstantRequest(number: String) {
        // Starts polling only when RefreshController has no runnable, so repeated onResume calls
        // or the delayed search restart don't stack a second one; the runnable keeps the number
        // passed here.
        if (RefreshController.getInstance().getRun() == null) {
                RefreshController.getInstance().startConstantRefresh(Runnable { callService(number) }, this)
        }
    }

    fun stopConstantRefresh() {
        RefreshController.getInstance().stopConstantRefresh()
    }

    override fun onResume() {
        super.onResume()
        startConstantRequest(mNumber)
    }

    override fun onPause() {
        super.onPause()
        // Drops a pending search restart and stops polling while the screen is not in front.
        searchHandler.removeCallbacksAndMessages(null)
        stopConstantRefresh()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_stacker_complete, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return super.onOptionsItemSelected(item)
    }
}
