/*
 * Shows a load's vehicle, dock, code, trip, status and seal, then collects cone and cart counts,
 * kilometres and a comment for a gate check. The send button opens a confirmation dialog; on "yes"
 * the form is validated, a loading view is shown and the presenter is called with a check type
 * derived from the load's status id. The presenter answers through the four gate callbacks, each
 * of which hides the loading view and shows a message, and only the success ones close the screen.
 */
package br.com.galtedor.ui.checker.checkerGate.checkerGateDetail

import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.Menu
import android.view.View
import br.com.galtedor.R
import br.com.galtedor.ext.gone
import br.com.galtedor.ext.toast
import br.com.galtedor.ext.visible
import br.com.galtedor.ext.visibleOrGone
import br.com.galtedor.models.Load
import br.com.galtedor.ui.base.BaseActivity
import br.com.galtedor.utils.DialogHelper
import br.com.galtedor.utils.OnSingleClickListener
import kotlinx.android.synthetic.main.activity_checker_gate_detail.*

class CheckerGateDetailActivity : BaseActivity(), CheckerGateDetailContract.View {

    // Created in onCreate before any click handler can run, which the presenter!! in the dialog
    // action relies on.
    private var presenter: CheckerGateDetailContract.Presenter? = null

    // Stays null when the intent has no "load" extra; the header is then left unfilled and the
    // send action passes load id 0.
    private var load: Load? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_checker_gate_detail)

        presenter = CheckerGateDetailPresenter(this, application)
        configureToolbar(true)

        val bundle = intent.extras

        val load = bundle?.getSerializable("load")
        // A null extra also passes this check, so load simply stays null; an extra of any other
        // type is ignored.
        if (load is Load?) {
            this.load = load
        }

        setupHeader()

        val shape = GradientDrawable()
        shape.cornerRadius = 20f
        shape.setColor(resources.getColor(R.color.colorPrimary))
        header.background = shape
        btn_send.background = shape
        btn_send.setOnClickListener(object : OnSingleClickListener() {
            override fun onSingleClick(v: View) {
                executeSendAction()
            }
        })

    }

    private fun setupHeader() {
        load?.let {

            // Missing vehicle, dock and trip number fall back to the no_number_prefix text; code
            // and status are shown as they are.
            tv_stock_detail_truck.text = it.vehicle ?: getString(R.string.no_number_prefix)
            tv_stock_detail_dock.text = it.dock ?: getString(R.string.no_number_prefix)
            tv_stock_detail_load.text = it.code
            tv_trip_number.text = it.trip_number ?: getString(R.string.no_number_prefix)
            textViewGateTittle.text = it.status
            // The seal row is shown only when seal_code is present, and only then is its text set.
            linearLayoutCheckerGateSealContainer.visibleOrGone(it.seal_code != null)
            it.seal_code?.let { sealCode ->
                textViewSeal.text = getString(R.string.seal_code_value, sealCode)
            }
        }
    }

    private fun executeSendAction() {
        val statusId = load?.status_id

        // Status id 22 maps to GATE_EXIT and 23 to GATE_ENTRY; any other id, or a null load, gives
        // OTHER.
        val checkTypeEnum = when(statusId) {
            22 -> CheckTypeEnum.GATE_EXIT
            23 -> CheckTypeEnum.GATE_ENTRY
            else -> CheckTypeEnum.OTHER
        }

        // Only GATE_ENTRY gets the entry text; GATE_EXIT and OTHER both use the exit description.
        val messageId =  if (checkTypeEnum == CheckTypeEnum.GATE_ENTRY) {
            R.string.confirm_gate_entry_description
        } else {
            R.string.confirm_gate_exit_description
        }

        DialogHelper(this)
            .setTitle(load?.status ?: "")
            .setDescription(messageId)
            .setPositiveText(R.string.yes_uppercase)
            .setPositiveAction {
                val sQuantityCone = edtQuantityCone.text.toString()
                val sQuantityCart = edtQuantityCart.text.toString()
                val sKilometer = edtKilometer.text.toString()
                val comment = edtComment.text.toString()

                val quantityCone = sQuantityCone.toIntOrNull()
                val quantityCart = sQuantityCart.toIntOrNull()
                val kilometer = sKilometer.toDoubleOrNull()

                // Cone, cart and kilometer are required; the comment may be empty. Text that does not
                // convert, such as "1.5" for an Int, is treated like a missing field.
                if (quantityCone != null && quantityCart != null && kilometer != null) {
                    loading.visible()
                    presenter!!.executeGateAction(
                        quantityCone,
                        quantityCart,
                        kilometer,
                        comment,
                        checkTypeEnum,
                        load?.id ?: 0
                    )
                } else {

                    val errorMessage = getString(R.string.message_error_required_fields)
                    toast(errorMessage)
                }
            }
            .setNegativeAction { }
            .shouldDismissAfterClick(true)
            .buildDialog().show()
    }

    override fun onCreateOptionsMenu(menu: Menu) : Boolean {
        menuInflater.inflate(R.menu.menu_logoff, menu)
        return true
    }

    // Success hides the loading view, shows a toast and closes the screen with a slide animation
    // through onBackActivity.
    override fun gateExitSuccess() {
        loading.gone()
        val successMessage = getString(R.string.message_gate_exit_sucess)
        toast(successMessage)
        onBackActivity()
    }

    // Failure keeps the screen open with the entered values so the user can send again.
    override fun gateExitFailed() {
        loading.gone()
        val errorMessage = getString(R.string.message_gate_exit_failed)
        toast(errorMessage)
    }

    override fun gateEntrySuccess() {
        loading.gone()
        val successMessage = getString(R.string.message_gate_entry_success)
        toast(successMessage)
        onBackActivity()
    }

    override fun gateEntryFailed() {
        loading.gone()
        val errorMessage = getString(R.string.message_gate_entry_failed)
        toast(errorMessage)
    }

    private fun onBackActivity() {
        finish()
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
    }
}
