package br.com.galtedor.ext

import android.content.Context
import android.view.View
import android.widget.Toast
import androidx.annotation.StringRes
import com.google.android.material.snackbar.Snackbar

fun Context.toast(message: String, duration: Int = Toast.LENGTH_SHORT) {
    Toast.makeText(this, message, duration).show()
}

/**
 * Shows the message at the bottom of the screen that holds parent.
 */
fun Context.toastbottom(message: String, parent: View) {
    Snackbar.make(parent, message, Snackbar.LENGTH_LONG).show()
}

fun Context.stringResource(@StringRes id: Int): String = getString(id)

/**
 * The versionName of the installed app, or an empty string when the package manager has none.
 */
fun appVersion(context: Context): String =
    context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
