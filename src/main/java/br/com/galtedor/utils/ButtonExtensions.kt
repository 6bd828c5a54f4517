/*
 * Enables or disables an AppCompatButton and sets its colors to match: white text on colorPrimary
 * when enabled, gray text on gray_disabled when not.
 */
package br.com.galtedor.utils

import androidx.appcompat.widget.AppCompatButton

import br.com.galtedor.R

fun AppCompatButton.setEnabledState(enabled: Boolean) {
    isEnabled = enabled
    if (enabled) {
        setTextColor(this.resources.getColor(R.color.white))
        setBackgroundColor(this.resources.getColor(R.color.colorPrimary))
    } else {
        setTextColor(this.resources.getColor(R.color.gray))
        setBackgroundColor(this.resources.getColor(R.color.gray_disabled))
    }
}
