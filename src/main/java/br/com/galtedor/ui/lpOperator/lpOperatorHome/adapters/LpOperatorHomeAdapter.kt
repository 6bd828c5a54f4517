/*
 * Shows one card per order of a fixed list, with the order's token, code, vehicle, dock, pallet
 * type and, when known, its box count. Tapping a card asks the presenter to take that order
 * straight away, with confirm set to true. Rows are read from the list by position as given, so
 * the list must not change without the adapter being notified.
 */
package br.com.galtedor.ui.lpOperator.lpOperatorHome.adapters

import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import br.com.galtedor.R
import br.com.galtedor.ext.gone
import br.com.galtedor.ext.visible
import br.com.galtedor.models.Order
import br.com.galtedor.ui.lpOperator.lpOperatorHome.LpOperatorHomeContract
import br.com.galtedor.utils.OnSingleClickListener

import kotlinx.android.synthetic.main.item_lp_operator_order.view.*

class LpOperatorHomeAdapter(
    private val orders: List<Order>,
    private val presenter: LpOperatorHomeContract.Presenter,
    private val view: LpOperatorHomeContract.View
) : RecyclerView.Adapter<LpOperatorHomeAdapter.OrderViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OrderViewHolder {
        return OrderViewHolder(parent)
    }

    override fun getItemCount() = orders.size

    override fun onBindViewHolder(holder: OrderViewHolder, position: Int) {
        holder.bindView(orders[position])
    }

    // Inner so bindView can reach the adapter's presenter; parent is kept for its context and
    // resources.
    inner class OrderViewHolder(private val parent: ViewGroup) : RecyclerView.ViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.item_lp_operator_order, parent, false)
    ) {
        /**
         * The views are looked up once per holder and reused on every bind.
         */
        private val card: CardView = itemView.card_lp_operator_order
        private val header: LinearLayout = itemView.ll_header_lp_operator_order
        private val token: TextView = itemView.txt_token_lp_operator_order
        private val code: TextView = itemView.txt_code_lp_operator_order
        private val vehicle: TextView = itemView.txt_vehicle_lp_operator_order
        private val dock: TextView = itemView.txt_dock_lp_operator_order
        private val palletType: TextView = itemView.txt_pallet_type_lp_operator_order
        private val llBoxes: LinearLayout = itemView.ll_boxes_lp_operator_order
        private val boxes: TextView = itemView.txt_boxes_lp_operator_order

        fun bindView(order: Order) {
            // A new drawable is made on each bind and filled with colorPrimary.
            val drawable = GradientDrawable()
            drawable.setColor(parent.resources.getColor(R.color.colorPrimary))
            header.background = drawable

            // A null or empty token shows the no_record_uppercase text instead; the vehicle
            // follows the same rule with no_number_prefix.
            token.text = if (order.token.isNullOrEmpty()) parent.context.getString(R.string.no_record_uppercase) else order.token
            code.text = order.code
            vehicle.text = if (order.vehicle.isNullOrEmpty()) parent.context.getString(R.string.no_number_prefix) else order.vehicle
            dock.text = order.dock
            palletType.text = order.pallet_type
            // Reset on every bind, so a recycled holder does not keep the previous order's count.
            if (order.boxes_quantity != null) {
                visible(llBoxes)
                // A box count of 0 still shows the row, as "0"; only null hides it.
                boxes.text = order.boxes_quantity.toString()
            } else {
                gone(llBoxes)
            }

            // The listener is replaced on each bind so a recycled card acts on the order it now
            // shows.
            card.setOnClickListener(object : OnSingleClickListener() {
                override fun onSingleClick(v: View) {
                    presenter.associateOrderToUser(order, true)
                }
            })
        }
    }
}
