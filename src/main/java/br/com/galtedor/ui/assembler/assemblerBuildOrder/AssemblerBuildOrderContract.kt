/*
 * Declares the two server requests the build-order screen hands to its presenter.
 */
package br.com.galtedor.ui.assembler.assemblerBuildOrder

interface AssemblerBuildOrderContract {
    interface Presenter {
        fun getOrderProducts(id: Int)
        fun callStartOrder(id: Int,refused: Boolean?)
    }
}
