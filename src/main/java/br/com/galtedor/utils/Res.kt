/*
 * Wraps the app's Resources so that color lookups for the five primary-color ids are computed from
 * ApplicationSingleton.colorPrimary, defaulting to "#BB1822" when none is set. Every other id goes
 * to the platform lookup.
 */
package br.com.galtedor.utils

import android.content.res.Resources
import android.graphics.Color
import android.os.Build
import br.com.galtedor.R
import br.com.galtedor.utils.ColorUtil.darken
import br.com.galtedor.utils.ColorUtil.lighten

class Res(original: Resources) : Resources(original.assets, original.displayMetrics, original.configuration) {

    init {
        if (ApplicationSingleton.colorPrimary == null) {
            ApplicationSingleton.colorPrimary = "#BB1822"
        }
    }

    /**
     * Routes the one-argument form through the themed form, so both return the derived primary
     * colors.
     */
    override fun getColor(id: Int): Int {
        return getColor(id, null)
    }

    // Primary color variants are derived at runtime from the configured primary color
    override fun getColor(id: Int, theme: Theme?): Int {
        val primary = ApplicationSingleton.colorPrimary.run {
            if (this == "#000000") "#111111" else this
        }
        // Pure black has already been swapped for "#111111" above. Color.parseColor throws
        // IllegalArgumentException if the stored value is not a valid color string.
        val primaryInt = Color.parseColor(primary)
        return when (id) {
            R.color.colorPrimary -> primaryInt
            R.color.primary_dark -> darken(primaryInt, 24)
            R.color.primary_light -> lighten(primaryInt, 6)
            R.color.primary_opacity -> darken(primaryInt, 12)
            R.color.primary_disabled -> lighten(primaryInt, 52)
            else -> if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) super.getColor(id, theme) else super.getColor(id)
        }
    }
}
