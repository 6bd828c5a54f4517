/*
 * Closes an approval dialog on click, and approves the product at the activity's current position
 * when the activity's flags allow it.
 */
package br.com.galtedor.ui.checker.checkerProduct

import android.app.AlertDialog
import android.view.View

import br.com.galtedor.utils.OnSingleClickListener

class ApproveDialogClickListener(
        private val isListProduct: Boolean,
        private val activity: CheckerProductActivity,
        private val dialog: AlertDialog
) : OnSingleClickListener() {

    override fun onSingleClick(view: View) {
        // && binds before ||, so a conference after refusal approves even a list product. The
        // dialog closes in every case.
        if (!isListProduct && !activity.isValidate || activity.isConferenceAfterRefusal)
            activity.aproveProduct(false, false, activity.position)
        dialog.dismiss()
    }
}
