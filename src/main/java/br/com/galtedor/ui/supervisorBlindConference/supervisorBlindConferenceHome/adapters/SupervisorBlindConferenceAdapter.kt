/*
 * Shows orders as cards with token, order code and dock, and passes a tapped card's order to the
 * supervisor contract view through clickCardItem. The rows come from orderList, which starts as
 * the constructor's orders and is replaced whole by update. Both onBindViewHolder and getItemCount
 * read that field, so a new list shows only after update runs.
 */
package br.com.galtedor.ui.supervisorBlindConference.supervisorBlindConferenceHome.adapters

import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import br.com.galtedor.R
import br.com.galtedor.models.Order
import br.com.galtedor.ui.supervisorBlindConference.supervisorBlindConferenceHome.SupervisorBlindConferenceContract

class SupervisorBlindConferenceAdapter(
    private val orders: List<Order>,
    private val view: SupervisorBlindConferenceContract.View
) : RecyclerView.Adapter<SupervisorBlindConferenceAdapter.OrderViewHolder>() {

    /**
     * Inflates item_blind_conference from the parent it receives, and keeps that parent so
     * bindView can reach resources.
     */
    inner class OrderViewHolder(private val parent: ViewGroup) : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_blind_conference, parent, false)) {

        private val token: TextView = itemView.findViewById(R.id.token_item_blind_conference)
        private val order: TextView = itemView.findViewById(R.id.order_item_blind_conference)
        private val card: CardView = itemView.findViewById(R.id.card_item_blind_conference)
        private val dock: TextView = itemView.findViewById(R.id.dock_item_blind_conference)
        private val background: FrameLayout = itemView.findViewById(R.id.frame_bk_card)

        fun bindView(order: Order) {

            // A null or empty token shows the no_record_uppercase text instead of a blank field.
            if (order.token.isNullOrEmpty()) {
                token.text = parent.resources.getString(R.string.no_record_uppercase)
            } else {
                token.text = order.token
            }

            this.order.text = order.code
            dock.text = order.dock

            // The listener captures this bind's order, so a tap reports the order shown when the
            // row was last bound.
            card.setOnClickListener {
                view.clickCardItem(order)
            }

            // A new drawable with corner radius 20, filled with colorPrimary, is built on every
            // bind and set as the frame background.
            val drawable = GradientDrawable()
            drawable.cornerRadius = 20F

            drawable.setColor(parent.resources.getColor(R.color.colorPrimary))

            background.background = drawable

            // Marks the holder as not recyclable, so the RecyclerView keeps it out of its reuse
            // pool.
            setIsRecyclable(false)
        }
    }

    private var orderList: List<Order>? = orders

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OrderViewHolder {
        return OrderViewHolder(parent)
    }

    override fun onBindViewHolder(holder: OrderViewHolder, position: Int) {
        holder.bindView(orderList!![position])
    }

    /**
     * Swaps the list reference and redraws every row; no per-item change is worked out.
     */
    fun update(list: List<Order>) {
        orderList = list
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return orderList?.size ?: 0
    }
}
