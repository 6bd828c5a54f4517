/*
 * Binds a list of orders into cards that show token, code, vehicle and dock, plus an assembler
 * name when the order has assemblers. The adapter holds the order list, the contract view that
 * receives card taps, and a flag that decides whether cards react to taps. Each holder inflates
 * its layout and looks up its child views once. bindView then refills those views for whichever
 * order is at the bound position.
 */
package br.com.galtedor.ui.checker.checkerValidateCorrection.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import br.com.galtedor.R
import br.com.galtedor.ext.visible
import br.com.galtedor.models.Order
import br.com.galtedor.ui.checker.checkerValidateCorrection.CheckerValidateCorrectionContract

/**
 * visibleLocks is fixed for the life of the adapter, so either every card forwards taps to
 * view.onItemCardClick or no card does.
 */
class CheckerValidateCorrectionAdapter(private var listOrders: List<Order>, private var view: CheckerValidateCorrectionContract.View, private val visibleLocks: Boolean) : RecyclerView.Adapter<CheckerValidateCorrectionAdapter.ValidateHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ValidateHolder =
            ValidateHolder(parent)

    override fun getItemCount(): Int = listOrders.size

    override fun onBindViewHolder(holder: ValidateHolder, position: Int) =
            holder.bindView(listOrders[position], position)

    inner class ValidateHolder(private val parent: ViewGroup) : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.view_validate_correction, parent, false)) {

        private val card: CardView = itemView.findViewById(R.id.card_order_data)
        private val token: TextView = itemView.findViewById(R.id.order_card_token_value)
        private val order: TextView = itemView.findViewById(R.id.order_card_order_value)
        private val truck: TextView = itemView.findViewById(R.id.order_card_truck_value)
        private val dock: TextView = itemView.findViewById(R.id.order_card_dock_value)
        private val llAssembler: LinearLayout = itemView.findViewById(R.id.ll_assembler)
        private val tvAssemblerName: TextView = itemView.findViewById(R.id.tv_assembler)

        // position is passed in, but the binding reads only the order.
        fun bindView(order: Order, position: Int) {
            token.text = order.token
            this.order.text = order.code
            // A null or empty vehicle shows the no_number_prefix string rather than leaving the
            // field blank.
            if (order.vehicle.isNullOrEmpty())
                truck.text = parent.resources.getString(R.string.no_number_prefix)
            else
                truck.text = order.vehicle
            dock.text = order.dock

            // Both branches set isClickable explicitly, so a recycled card keeps the state that
            // matches this adapter's flag.
            if (!visibleLocks) {
                itemView.isClickable = true
                itemView.setOnClickListener { view.onItemCardClick(order) }
            } else {
                itemView.isClickable = false
            }

            // The assembler row is shown when the order has assemblers and hidden otherwise, so a
            // recycled card never keeps an earlier order's assembler name.
            if(!order.assemblers.isNullOrEmpty()){
                llAssembler.visible()

                // Show the most recently added assembler
                val assembler = order.assemblers!![order.assemblers!!.size - 1]
                tvAssemblerName.text = assembler.name.toUpperCase()
            } else {
                llAssembler.visibility = View.GONE
            }

            // The background colour is applied on every bind, whether or not the row is visible.
            llAssembler.setBackgroundColor(parent.resources.getColor(R.color.colorPrimary))
        }
    }
}
