package br.com.galtedor.ui.assembler.assemblerHome.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import br.com.galtedor.R
import br.com.galtedor.models.Order
import br.com.galtedor.ui.assembler.assemblerHome.AssemblerHomeContract
import br.com.galtedor.utils.OnSingleClickListener

class AssemblerOrderAdapter(
    private var orders: List<Order>,
    var view: AssemblerHomeContract.View
) : RecyclerView.Adapter<AssemblerOrderAdapter.OrderViewHolder>() {

    inner class OrderViewHolder(private val parent: ViewGroup) : RecyclerView.ViewHolder(
        LayoutInflater.from(parent.context).inflate(
            R.layout.item_list_order,
            parent, false
        )
    ) {

        private val order: TextView = itemView.findViewById(R.id.stall_name)
        private val type: TextView = itemView.findViewById(R.id.stall_type)
        private val icon = itemView.findViewById<ImageView>(R.id.icon_is_paused)
        private val card: CardView = itemView.findViewById(R.id.card_item_list_order)
        private val llBottom: LinearLayout = itemView.findViewById(R.id.ll_bottom)
        private val frameNoClick : LinearLayout = itemView.findViewById(R.id.ll_refused_transparent)

        fun bindView(order: Order, position: Int) {
            llBottom.setBackgroundColor(parent.context.resources.getColor(R.color.colorPrimary))
            this.order.text = order.code
            type.text = order.pallet_type
            // A null paused flag leaves the icon visibility as the recycled holder last set it.
            order.paused?.let { isVisible ->
                icon.visibility = if (isVisible) View.VISIBLE else View.GONE
            }

            // Only the first order can be opened; every later row shows the blocking overlay and
            // gets no listener, so orders are taken strictly in list order.
            if (position > 0) {
                frameNoClick.visibility = View.VISIBLE
            } else {
                frameNoClick.visibility = View.GONE
                // The listener is set only at position 0, and a recycled holder keeps any listener
                // it had, so a later row reusing that holder stays clickable beneath the overlay.
                card.setOnClickListener(object : OnSingleClickListener() {
                    override fun onSingleClick(view: View) {
                        this@AssemblerOrderAdapter.view.onItemClick(order)
                    }
                })
            }
        }
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        OrderViewHolder(parent)

    override fun onBindViewHolder(holder: OrderViewHolder, position: Int) =
        holder.bindView(orders[position], position)

    override fun getItemCount() = orders.size

    /**
     * Each position gets its own view type, so holders are never shared between positions and the
     * position 0 listener stays on the first row.
     */
    override fun getItemViewType(position: Int) = position

    override fun getItemId(position: Int) = position.toLong()

    /**
     * Replaces the whole list and redraws every row; there is no per-item diffing.
     */
    fun update(listOrders: List<Order>) {
        this.orders = listOrders
        notifyDataSetChanged()
    }
}
