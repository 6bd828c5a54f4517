/*
 * Lists the calls the queue screen makes on its presenter: loading queue and orders, and leaving
 * the queue.
 */
package br.com.galtedor.ui.assembler.assemblerQueue

interface AssemblerQueueContract {

    interface Presenter {

        fun removedQueue (current_queue: String)
        fun openDialogQueue ()
        fun getQueue()
        fun getOrders()

        fun removedQueueService ()
        fun getOrdersService ()

    }

}
