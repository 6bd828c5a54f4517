/*
 * Lists Order entries in a RecyclerView, one row per order, showing the product name, order step
 * and quantity. Each holder inflates the row once and caches its three TextViews. onBindViewHolder
 * then hands the order at the position to bindView.
 */
package br.com.galtedor.ui.checker.checkerOrder.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import br.com.galtedor.R
import br.com.galtedor.models.Order

class DialogDetailOrderCompleteAdapter(private var orders: List<Order>) : RecyclerView.Adapter<DialogDetailOrderCompleteAdapter.DialogDetailCompleteViewHolder>(){
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DialogDetailCompleteViewHolder {
        return DialogDetailCompleteViewHolder(parent)
    }

    override fun getItemCount() = orders.size

    override fun onBindViewHolder(holder: DialogDetailCompleteViewHolder, position: Int) {
        holder.bindView(orders[position])
    }

    /**
     * The row is inflated against the parent for its layout params without attaching it, because
     * RecyclerView adds the row itself.
     */
    inner class DialogDetailCompleteViewHolder(private val parent: ViewGroup) : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_dialog_detail_order_complete, parent, false)) {
        private val product = itemView.findViewById<TextView>(R.id.txt_product)
        private val status = itemView.findViewById<TextView>(R.id.txt_status)
        private val quantity = itemView.findViewById<TextView>(R.id.txt_quantity)

        fun bindView(order: Order){
            product.text = order.product_name
            status.text = order.order_step
            // The quantity is turned into text with toString, while the product name and step are
            // shown exactly as stored on the order.
            quantity.text = order.quantity.toString()
        }


    }
}
