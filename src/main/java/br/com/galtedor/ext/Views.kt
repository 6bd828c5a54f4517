package br.com.galtedor.ext

import android.view.View

/*
 * The same helpers as in ViewExtensions.kt, taking the view as an argument, for callers such as
 * adapters that hold no view receiver.
 */

fun gone(view: View) = view.gone()

fun visible(view: View) = view.visible()

fun invisible(view: View) = view.invisible()

fun visibleOrGone(view: View, visible: Boolean) = view.visibleOrGone(visible)

fun hideKeyboard(view: View) = view.hideKeyboard()
