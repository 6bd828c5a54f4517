/*
 * Waits 3000 ms, then hides the keyboard and drops focus on the holder's quantity field; if the
 * coroutine is cancelled during the wait, both steps are skipped.
 */
package br.com.galtedor.ui.checker.checkerGate.checkerGateProductsV2.adapter

import br.com.galtedor.ext.hideKeyboard
import kotlinx.coroutines.delay

internal suspend fun hideKeyboardAfterDelay(holder: CheckerGateProductsV2Adapter.CheckerGateProductsV2ViewHolder) {
    delay(3000)
    holder.editTextQuantity.hideKeyboard()
    holder.editTextQuantity.clearFocus()
}
