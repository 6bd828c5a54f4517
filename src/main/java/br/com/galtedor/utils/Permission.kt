/*
 * Checks a runtime permission and returns true only when it is already granted. Otherwise it
 * starts a request and returns false: when the system asks for a rationale it first shows a
 * non-cancelable dialog whose yes button makes the request, else it requests at once. The result
 * of any request arrives later through the activity's permission result callback under
 * requestCode, not through this return value.
 */
package br.com.galtedor.utils

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import br.com.galtedor.R

class Permission {

    fun requestPermission(activity: Activity, permission: String, requestCode: Int, message: String): Boolean {
        var requestPermissionStatus = false
        if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
            // True typically after the user has denied the permission once without choosing not to
            // be asked again.
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                val builder = AlertDialog.Builder(activity)
                builder.setTitle(activity.applicationContext.resources.getString(R.string.alert))
                    .setMessage(message)
                builder.setPositiveButton(
                    activity.applicationContext.resources.getString(R.string.yes_uppercase),
                    DialogInterface.OnClickListener { dialog, which ->
                        ActivityCompat.requestPermissions(activity, arrayOf(permission), requestCode)
                    }
                )
                builder.setNegativeButton(
                    activity.applicationContext.resources.getString(R.string.no_uppercase),
                    DialogInterface.OnClickListener { dialog, which ->
                        dialog.dismiss()
                        requestPermissionStatus = false
                    }
                )

                val dialog = builder.create()
                // Buttons are tinted after show because AlertDialog.getButton returns null until
                // the dialog has been shown.
                dialog.show()
                // Back presses and outside taps no longer close it, so the user must pick yes or
                // no.
                dialog.setCancelable(false)
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(
                    ContextCompat.getColor(activity, R.color.colorPrimary)
                )
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(
                    ContextCompat.getColor(activity, R.color.colorPrimary)
                )
            } else {
                ActivityCompat.requestPermissions(activity, arrayOf(permission), requestCode)
            }
        } else {
            requestPermissionStatus = true
        }

        return requestPermissionStatus
    }
}
