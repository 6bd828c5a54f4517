/*
 * Builds one Dialog around an inflated layout through chained setters that each return the same
 * helper. The setters fill the title, description and button text and attach click actions to the
 * two buttons. buildDialog sets the view as the dialog's content and returns the dialog, so it is
 * called after the setters. A shared flag decides whether each button click also dismisses the
 * dialog once its action has run.
 */
package br.com.galtedor.utils

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.widget.Button
import android.widget.TextView
import br.com.galtedor.R

class DialogHelper(private val activity: Activity) {
    private val dialog = Dialog(activity, R.style.AppTheme2_DialogInfo)
    private val view = View.inflate(activity, R.layout.dialog_helper, null)
    /**
     * Read only at click time, so shouldDismissAfterClick takes effect even when called after the
     * actions are attached.
     */
    private var dismissWhenClicked = true

    fun setPositiveText(text: Int): DialogHelper {
        view.findViewById<Button>(R.id.positive).setText(text)
        return this
    }

    fun setTitle(title: Int): DialogHelper {
        view.findViewById<TextView>(R.id.title).setText(title)
        return this
    }

    fun setTitle(string: String): DialogHelper {
        view.findViewById<TextView>(R.id.title).text = string
        return this
    }

    fun setDescription(description: Int): DialogHelper {
        view.findViewById<TextView>(R.id.description).setText(description)
        return this
    }

    fun setPositiveAction(action: () -> Unit): DialogHelper {
        view.findViewById<Button>(R.id.positive).apply {
            // Attaching a positive action also paints the button with the primary color; setting
            // only its text leaves the layout's own styling.
            activity.resources?.let { this.setBackgroundColor(it.getColor(R.color.colorPrimary)) }
            setOnClickListener {
                action()
                // Runs after the caller's action, so the action still sees the dialog showing.
                checkDismissDialog()
            }
        }
        return this
    }

    fun setNegativeAction(action: () -> Unit): DialogHelper {
        view.findViewById<TextView>(R.id.negative).apply {
            setOnClickListener {
                action()
                checkDismissDialog()
            }
        }
        return this
    }

    fun shouldDismissAfterClick(dismissWhenClicked: Boolean): DialogHelper {
        this.dismissWhenClicked = dismissWhenClicked
        return this
    }

    /**
     * Every call sets the same view on the same Dialog instance; the helper never creates a second
     * dialog.
     */
    fun buildDialog(): Dialog {
        dialog.setContentView(view)
        return dialog
    }

    private fun checkDismissDialog() {
        if (dismissWhenClicked)
            dialog.dismiss()
    }
}
