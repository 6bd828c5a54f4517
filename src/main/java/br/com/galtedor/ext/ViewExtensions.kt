package br.com.galtedor.ext

import android.content.Context
import android.graphics.PorterDuff
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat

fun View.gone() {
    visibility = View.GONE
}

fun View.visible() {
    visibility = View.VISIBLE
}

fun View.invisible() {
    visibility = View.INVISIBLE
}

infix fun View.visibleOrGone(visible: Boolean) {
    visibility = if (visible) View.VISIBLE else View.GONE
}

/**
 * Unlike visibleOrGone, a hidden view keeps its space in the layout.
 */
infix fun View.visibleOrInvisible(visible: Boolean) {
    visibility = if (visible) View.VISIBLE else View.INVISIBLE
}

fun View.visibleConditionally(condition: Boolean) {
    visibility = if (condition) View.VISIBLE else View.GONE
}

fun View.hideKeyboard() {
    val inputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    inputMethodManager.hideSoftInputFromWindow(windowToken, 0)
}

/**
 * Puts the icon at the start of the text, tinted with the given color; other compound drawables
 * are removed.
 */
fun TextView.setupIconOnLeft(@DrawableRes icon: Int, @ColorInt color: Int) {
    val drawable = ContextCompat.getDrawable(context, icon)?.mutate()
    drawable?.setColorFilter(color, PorterDuff.Mode.SRC_IN)
    setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)
}
