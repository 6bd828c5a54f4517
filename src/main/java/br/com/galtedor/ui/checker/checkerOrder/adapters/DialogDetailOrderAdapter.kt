/*
 * Shows a list of Product rows in a RecyclerView, one row per product. onCreateViewHolder builds a
 * holder that inflates the row layout and looks up its four TextViews once, and onBindViewHolder
 * passes the product at the requested position to bindView. bindView fills in the product name,
 * fragility, layer and quantity, and changes the text colour when the product's box flag is false.
 */
package br.com.galtedor.ui.checker.checkerOrder.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import br.com.galtedor.R
import br.com.galtedor.models.Product

class DialogDetailOrderAdapter(private var products : List<Product>) : RecyclerView.Adapter<DialogDetailOrderAdapter.DialogDetailViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DialogDetailViewHolder {
        return DialogDetailViewHolder(parent)
    }

    override fun getItemCount(): Int = products.size

    override fun onBindViewHolder(holder: DialogDetailViewHolder, position: Int) {
        holder.bindView(products[position])
    }

    /**
     * The row is inflated with the parent so it gets layout params, but it is not attached
     * (false), because RecyclerView attaches the row itself.
     */
    inner class DialogDetailViewHolder(private val parent: ViewGroup) : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.checker_order_detail_itemlist, parent, false)) {
        private val product = itemView.findViewById<TextView>(R.id.item_stock_home_order_detail_product)
        private val criticality = itemView.findViewById<TextView>(R.id.item_stock_home_order_detail_criticality)
        private val layer = itemView.findViewById<TextView>(R.id.item_stock_home_order_detail_layer)
        private val quantity = itemView.findViewById<TextView>(R.id.item_stock_home_order_detail_quantity)

        fun bindView(product : Product){
            this.product.text = product.product
            this.criticality.text = product.fragility
            this.layer.text = product.layer.toString()
            this.quantity.text = product.quantity.toString()
            // The colours change only when box is explicitly false. A null box and a true box both
            // leave the text colours as the layout set them.
            if(product.box != null)
                if(!product.box!!){
                    // All four fields get the same primary_light colour, taken from the parent's
                    // context.
                    this.product.setTextColor(ContextCompat.getColor(parent.context, R.color.primary_light))
                    this.criticality.setTextColor(ContextCompat.getColor(parent.context, R.color.primary_light))
                    this.layer.setTextColor(ContextCompat.getColor(parent.context, R.color.primary_light))
                    this.quantity.setTextColor(ContextCompat.getColor(parent.context, R.color.primary_light))
                }
        }

    }
}
