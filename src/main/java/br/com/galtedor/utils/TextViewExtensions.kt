/*
 * Switches a TextView between a bold, all-caps, white-on-dark-gray padded label and normal text on
 * a transparent background.
 */
package br.com.galtedor.utils

import android.graphics.Color
import android.graphics.Typeface.BOLD
import android.graphics.Typeface.NORMAL
import android.widget.TextView
import br.com.galtedor.R

fun TextView.setUnityStyle(isFormatted: Boolean) {
    if (isFormatted) {
        setTextColor(resources.getColor(R.color.white))
        isAllCaps = true
        setBackgroundColor(resources.getColor(R.color.gray_dark_medium))
        setTypeface(null, BOLD)
        setPadding(20, 10, 20, 10)
    } else {
        // This branch leaves text color and padding as they were.
        isAllCaps = false
        setBackgroundColor(Color.TRANSPARENT)
        setTypeface(null, NORMAL)
    }
}
