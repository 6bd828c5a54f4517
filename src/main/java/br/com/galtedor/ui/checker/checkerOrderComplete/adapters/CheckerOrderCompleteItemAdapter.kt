/*
 * Shows a list of Order entries as RecyclerView rows, each inflated from
 * item_checker_order_complete. onBindViewHolder passes the order at a position to bindView.
 * bindView loads the product image with Glide and fills in the name, the quantity, a singular or
 * plural box label and the bay name. It also wires the approve and refuse icons to the contract
 * view. The adapter keeps no choice state of its own, because each decision goes straight to the
 * view.
 */
package br.com.galtedor.ui.checker.checkerOrderComplete.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView

import br.com.galtedor.R
import br.com.galtedor.models.Order
import br.com.galtedor.ui.checker.checkerOrderComplete.CheckerOrderCompleteContract

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

class CheckerOrderCompleteItemAdapter(
    private var itemList: List<Order>,
    val view: CheckerOrderCompleteContract.View
) : RecyclerView.Adapter<CheckerOrderCompleteItemAdapter.CheckerOrderCompleteViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CheckerOrderCompleteViewHolder {
        return CheckerOrderCompleteViewHolder(parent)
    }

    override fun onBindViewHolder(holder: CheckerOrderCompleteViewHolder, position: Int) {
        holder.bindView(itemList[position], position)
    }

    override fun getItemCount(): Int {
        return itemList.size
    }

    /**
     * The id is the position itself, so an order that moves in the list gets a new id.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Returning the position gives every row its own view type, so a holder made for row 5 is
     * reused only for row 5 and never for row 0.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    inner class CheckerOrderCompleteViewHolder(private val parent: ViewGroup) : RecyclerView.ViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.item_checker_order_complete, parent, false)
    ) {

        private val name: TextView = itemView.findViewById(R.id.list_products_check_name)
        private val quantity: TextView = itemView.findViewById(R.id.list_products_check_quantity)
        private val quantityLabel: TextView = itemView.findViewById(R.id.list_products_check_quantity_label)
        private val reject: ImageView = itemView.findViewById(R.id.img_refuse)
        private val accept: ImageView = itemView.findViewById(R.id.img_approve)
        private val leftOver: LinearLayout = itemView.findViewById(R.id.ll_leftover)
        private val leftOverType: TextView = itemView.findViewById(R.id.tv_leftover_type)
        private val leftOverQuantity: TextView = itemView.findViewById(R.id.tv_leftover_quantity)
        private val inversion: LinearLayout = itemView.findViewById(R.id.ll_inversion)
        private val inversionType: TextView = itemView.findViewById(R.id.tv_inversion_type)
        private val inversionQuantity: TextView = itemView.findViewById(R.id.tv_inversion_quantity)
        private val damaged: LinearLayout = itemView.findViewById(R.id.ll_damage)
        private val damagedType: TextView = itemView.findViewById(R.id.tv_damage_type)
        private val damagedQuantity: TextView = itemView.findViewById(R.id.tv_damage_quantity)
        /**
         * The view is looked up as AppCompatImageView but held as a plain ImageView, which is what
         * Glide loads into.
         */
        private val image: ImageView = itemView.findViewById<AppCompatImageView>(R.id.image)
        private val txtBay: TextView = itemView.findViewById(R.id.txt_bay)

        fun bindView(order: Order, position: Int) {
            val image = order.image
            // The placeholder shows while the image loads and stays if loading fails. dontAnimate
            // makes the swap instant.
            Glide.with(itemView.context)
                    .load(image)
                    .apply(
                            RequestOptions().placeholder(R.drawable.placeholder).error(R.drawable.placeholder)
                                    .dontAnimate()
                    )
                    .into(this.image)

            name.text = order.product_name
            quantity.text = order.quantity.toString()
            // A null quantity or 1 gives "Caixa". Only a known quantity above 1 gives the plural,
            // so 3 shows "Caixas".
            quantityLabel.text = if (order.quantity != null && order.quantity!! > 1) "Caixas" else "Caixa"
            txtBay.text = order.bay_name

            // Accept passes the order and its row view. Reject also passes the position, so the
            // view knows the row index.
            accept.setOnClickListener { view.onItemCheckedAccept(order, itemView) }
            reject.setOnClickListener { view.onItemCheckedReject(order, itemView, position) }
        }
    }
}
