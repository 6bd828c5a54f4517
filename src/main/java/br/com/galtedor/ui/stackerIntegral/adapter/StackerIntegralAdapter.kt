/*
 * Shows orders as cards with token, code, dock, vehicle, pallet type, a loaded checkbox and an
 * optional box count. setList swaps in new data and sorts it so unloaded orders come before loaded
 * ones, then redraws everything. Each holder forwards checkbox taps to the view along with itself,
 * so the view can update that card. Binding resets every widget that varies per order, because
 * holders are recycled.
 */
package br.com.galtedor.ui.stackerIntegral.adapter

import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import br.com.galtedor.R
import br.com.galtedor.ext.visible
import br.com.galtedor.models.Order
import br.com.galtedor.ui.stackerIntegral.stackerIntegralHome.StackerIntegralContract
import br.com.galtedor.utils.OnSingleClickListener

import java.util.Collections

class StackerIntegralAdapter(
    private var listOrders: List<Order>,
    internal val view: StackerIntegralContract.View
) : RecyclerView.Adapter<StackerIntegralAdapter.IntegralViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): IntegralViewHolder {
        return IntegralViewHolder(parent)
    }

    override fun getItemCount(): Int {
        return listOrders.size
    }

    override fun onBindViewHolder(viewHolder: IntegralViewHolder, position: Int) {
        viewHolder.bindView(listOrders[position])
    }

    /**
     * The sort works in place on the same list object now held in listOrders, so onBindViewHolder
     * reads the sorted order. The passed list must be mutable, and the caller's list is reordered
     * too.
     */
    fun setList(list: List<Order>) {
        listOrders = list
        // Orders not yet loaded come first; a missing flag counts as not loaded
        Collections.sort(list, Comparator { x, y ->
            if (x.loaded == null) x.loaded = false
            if (y.loaded == null) y.loaded = false
            // The comparator writes false into any null loaded, so the Order objects change as a
            // side effect. Boolean ordering puts false before true, and Collections.sort is
            // stable. For example, [true, null, false] becomes [false, false, true], with the two
            // unloaded orders keeping their relative order.
            x.loaded!!.compareTo(y.loaded!!)
        })
        // The whole list is redrawn because the sort may have moved any position.
        notifyDataSetChanged()
    }

    /**
     * Inner so bindView can reach the adapter's view; parent is kept to read resources while
     * binding.
     */
    inner class IntegralViewHolder(private val parent: ViewGroup) : RecyclerView.ViewHolder(
        LayoutInflater.from(parent.context)
            .inflate(R.layout.stacker_integral_item, parent, false)
    ) {
        private val token: TextView = itemView.findViewById(R.id.stall_token)
        private val gravata: TextView = itemView.findViewById(R.id.stall_name)
        private val dock: TextView = itemView.findViewById(R.id.stall_dock)
        private val vehicle: TextView = itemView.findViewById(R.id.stall_truck)
        private val checkbox: View = itemView.findViewById(R.id.checkbox)
        val card: CardView = itemView.findViewById(R.id.card)
        private val mLlBoxQuantity: LinearLayout = itemView.findViewById(R.id.ll_quantity_box_overview)
        private val mTvQtdBox: TextView = itemView.findViewById(R.id.tv_qtd_boxes_overview)
        private val txtOrderType: TextView = itemView.findViewById(R.id.order_type)
        private val linearHeader: ConstraintLayout = itemView.findViewById(R.id.linear_header)

        fun bindView(order: Order) {
            token.text = order.token.toString()
            gravata.text = order.code
            dock.text = order.dock
            txtOrderType.text = order.pallet_type
            vehicle.text =
                if (order.vehicle?.isEmpty() == true || order.vehicle == null) "S/N" else order.vehicle
            // Checked only when loaded is exactly true; null and false both show unchecked.
            checkbox.isActivated = order.loaded != null && order.loaded == true
            // A fresh drawable filled with colorPrimary is built on every bind and set as the
            // header background.
            val drawable = GradientDrawable()
            drawable.setColor(parent.resources.getColor(R.color.colorPrimary))
            linearHeader.background = drawable
            // The listener is replaced on every bind, so it captures the order currently shown
            // rather than one from an earlier use of this holder.
            checkbox.setOnClickListener(object : OnSingleClickListener() {
                override fun onSingleClick(v: View) {
                    view.onItemCheckClick(order, this@IntegralViewHolder)
                }
            })
            // The box quantity row is made visible here when boxes_quantity is set and hidden
            // otherwise, so a recycled holder does not keep showing the previous order's count.
            if (order.boxes_quantity != null) {
                visible(mLlBoxQuantity)
                mTvQtdBox.text = order.boxes_quantity.toString()
            } else {
                mLlBoxQuantity.visibility = View.GONE
            }
        }
    }
}
