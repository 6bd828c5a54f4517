/*
 * Gates environment checks: checkEmulator calls RootUtil only when isProduction is true, and
 * isProduction is fixed to false here.
 */
package br.com.galtedor.utils

import android.view.Window

object Config {

    private val isProduction = false

    fun checkEmulator() {
        if (isProduction) {
            RootUtil.checkEmulator()
        }
    }

    fun disablePrintScreen(window: Window) {
    }
}
