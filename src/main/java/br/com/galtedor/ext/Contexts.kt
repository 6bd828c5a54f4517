package br.com.galtedor.ext

import android.content.Context
import android.view.View
import androidx.annotation.StringRes

/*
 * The same helpers as in ContextExtensions.kt, taking the context as an argument.
 */

fun toast(context: Context, message: String) = context.toast(message)

fun toastbottom(context: Context, message: String, parent: View) = context.toastbottom(message, parent)

fun stringResource(context: Context, @StringRes id: Int): String = context.stringResource(id)
