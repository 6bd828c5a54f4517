/*
 * Lightens or darkens an Android color int by moving its lightness in HSL space. It converts from
 * the HSV form that Color supports and back again.
 */
package br.com.galtedor.utils

import android.graphics.Color

object ColorUtil {

    /**
     * Darkens a color by lowering its HSL lightness by the given percentage.
     */
    fun darken(color: Int, percent: Int): Int {
        val hsv = FloatArray(3)

        Color.colorToHSV(color, hsv)

        val hsl = hsv2hsl(hsv)

        // Percent is an absolute step on the 0..1 lightness scale: percent 20 on lightness 0.5
        // gives 0.3, and results below 0 are set to 0.
        hsl[2] = hsl[2] - percent / 100f

        if (hsl[2] < 0) {
            hsl[2] = 0f
        }

        return Color.HSVToColor(hsl2hsv(hsl))
    }

    fun lighten(color: Int, percent: Int): Int {
        val hsv = FloatArray(3)

        Color.colorToHSV(color, hsv)

        val hsl = hsv2hsl(hsv)

        hsl[2] = hsl[2] + percent / 100f

        if (hsl[2] > 1) {
            hsl[2] = 1f
        }

        return Color.HSVToColor(hsl2hsv(hsl))
    }

    private fun hsv2hsl(hsv: FloatArray): FloatArray {
        val h = hsv[0]
        val s = hsv[1]
        val v = hsv[2]

        // Takes HSV to HSL. For s=1 and v=1, doubled lightness is 1 and saturation is 1/1=1, so it
        // returns lightness 0.5.
        val newL = (2f - s) * v
        val newS = s * v / (if (newL < 1f) newL else 2f - newL)

        return floatArrayOf(h, if (newS > 1f) 1f else newS, newL / 2f)
    }

    private fun hsl2hsv(hsl: FloatArray): FloatArray {
        val h = hsl[0]
        var s = hsl[1]
        val l = hsl[2]

        // For l=0.5 and s=1, s becomes 0.5, which gives HSV saturation 2*0.5/1=1 and value 1,
        // undoing the example above.
        s *= if (l < 0.5) l else 1 - l

        return floatArrayOf(h, 2 * s / (l + s), l + s)
    }
}
