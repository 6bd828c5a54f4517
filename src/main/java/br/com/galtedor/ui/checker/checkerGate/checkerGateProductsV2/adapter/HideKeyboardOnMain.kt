/*
 * Runs hideKeyboardAfterDelay on Dispatchers.Main so that its view calls happen on the main
 * thread, and returns after they finish.
 */
package br.com.galtedor.ui.checker.checkerGate.checkerGateProductsV2.adapter

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun hideKeyboardOnMain(holder: CheckerGateProductsV2Adapter.CheckerGateProductsV2ViewHolder) {
    withContext(Dispatchers.Main) {
        hideKeyboardAfterDelay(holder)
    }
}
