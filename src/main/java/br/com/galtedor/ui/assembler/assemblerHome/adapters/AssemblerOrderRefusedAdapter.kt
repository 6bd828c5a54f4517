package br.com.galtedor.ui.assembler.assemblerHome.adapters

import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import br.com.galtedor.R
import br.com.galtedor.models.Order
import br.com.galtedor.ui.assembler.assemblerHome.AssemblerHomeContract
import br.com.galtedor.utils.OnSingleClickListener

class AssemblerOrderRefusedAdapter(
    private var orders: List<Order>,
    var view: AssemblerHomeContract.View
) : RecyclerView.Adapter<AssemblerOrderRefusedAdapter.OrderRefusedViewHolder>() {

    inner class OrderRefusedViewHolder(private val parent: ViewGroup) : RecyclerView.ViewHolder(
        LayoutInflater.from(parent.context).inflate(
            R.layout.item_list_order_refused,
            parent, false
        )
    ) {

        private val order: TextView = itemView.findViewById(R.id.stall_name)
        private val type: TextView = itemView.findViewById(R.id.stall_type)
        private val card: CardView = itemView.findViewById(R.id.card_item_list_order_refused)
        private val label: TextView = itemView.findViewById(R.id.icon_current_order_label)
        private val iconNext: ImageView = itemView.findViewById(R.id.icon_next)

        fun bindView(order: Order) {
            // A new rounded drawable is built on every bind and always replaces the card
            // background, so both branches get the same colored 30px corners.
            val drawable = GradientDrawable()
            drawable.setColor(parent.context.resources.getColor(R.color.colorPrimary))
            drawable.cornerRadius = 30f


            // Orders awaiting validation open the await flow and hide the next arrow; all others,
            // including a null flag, open the normal item flow.
            if (order.waiting_validation == true) {
                // The label is broken onto two lines at the first space; the string needs at least
                // two words, or text[1] throws IndexOutOfBounds, and words past the second are
                // dropped.
                parent.context.getString(R.string.home_list_refused_waiting_release).let {
                    val text = it.split(" ")
                    label.text = text[0] + "\n" + text[1]
                }

                iconNext.visibility = View.GONE

                // This branch uses the single-click guard against repeated taps, while the
                // returned branch below uses a plain click listener.
                this.card.setOnClickListener(object : OnSingleClickListener() {
                    override fun onSingleClick(view: View) {
                        this@AssemblerOrderRefusedAdapter.view.onAwaitItemClick(order)
                    }
                })

            } else {
                label.text = parent.context.getString(R.string.home_list_refused_returned)

                this.card.setOnClickListener {
                    this@AssemblerOrderRefusedAdapter.view.onItemClick(order)
                }

                iconNext.visibility = View.VISIBLE
            }

            card.background = drawable

            this.order.text = order.code
            type.text = order.pallet_type
        }
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        OrderRefusedViewHolder(parent)

    override fun onBindViewHolder(holder: OrderRefusedViewHolder, position: Int) =
        holder.bindView(orders[position])

    override fun getItemCount() = orders.size

    /**
     * One view type per position keeps each holder bound to a single row.
     */
    override fun getItemViewType(position: Int) = position

    override fun getItemId(position: Int) = position.toLong()

    fun update(listOrders: List<Order>) {
        this.orders = listOrders
        notifyDataSetChanged()
    }
}
