/*
 * Shows vehicles as cards in a RecyclerView and lets the user pick one. onBindViewHolder passes
 * the row position to the holder. The holder paints the card from that vehicle's isSelected flag
 * and installs a tap listener. The listener moves the flag and asks the adapter to rebind the old
 * and new rows, so the colours always come from the data rather than being set directly on tap.
 * update swaps the whole backing list, and list exposes it.
 */
package br.com.galtedor.ui.checker.checkerChangeVehicle.adapters

import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import br.com.galtedor.R
import br.com.galtedor.models.VehicleData

/**
 * Vehicle list whose item `isSelected` flags this adapter flips in place on tap, so the caller's
 * list objects change too; onItemClick carries no position, so callers read the new selection from
 * list.
 */
class CheckerChangeVehicleAdapter(private var vehicles: List<VehicleData>, private val onItemClick: () -> Unit) :
    RecyclerView.Adapter<CheckerChangeVehicleAdapter.CheckerVehicleHolder>() {

    override fun getItemCount(): Int {
        return vehicles.size
    }

    /**
     * Each new holder inflates its own row into parent without attaching it; RecyclerView attaches
     * the view itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CheckerVehicleHolder {
        return CheckerVehicleHolder(parent)
    }

    override fun onBindViewHolder(holder: CheckerVehicleHolder, position: Int) {
        holder.bindView(position)
    }

    inner class CheckerVehicleHolder(private val parent: ViewGroup) :
        RecyclerView.ViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.checker_vehicle_item,
                parent,
                false
            )
        ) {

        /**
         * Looked up once per holder and reused on every rebind of a recycled row.
         */
        private val layoutBackground: CardView = itemView.findViewById(R.id.layout_background)
        private val name: TextView = itemView.findViewById(R.id.txt_vehicle_name)
        private val type: TextView = itemView.findViewById(R.id.txt_vehicle_type)
        private val imgCar: ImageView = itemView.findViewById(R.id.img_car)

        fun bindView(position: Int) {
            val vehicle = vehicles[position]
            name.text = vehicle.name
            type.text = vehicle.type
            // Both branches set the tint and the background because a recycled holder keeps
            // whatever its previous row set; a holder that last showed a selected row would
            // otherwise stay colorPrimary.
            if (vehicle.isSelected) {
                imgCar.setColorFilter(
                    ContextCompat.getColor(parent.context, R.color.white),
                    PorterDuff.Mode.SRC_IN
                )
                layoutBackground.setCardBackgroundColor(parent.resources.getColor(R.color.colorPrimary))
            } else {
                imgCar.setColorFilter(
                    ContextCompat.getColor(parent.context, R.color.gray),
                    PorterDuff.Mode.SRC_IN
                )
                layoutBackground.setCardBackgroundColor(parent.resources.getColor(R.color.gray_light))
            }
            // The listener is replaced on every bind and captures that bind's position.
            layoutBackground.setOnClickListener {
                // Only one vehicle may be selected: clear the previous selection first
                vehicles.withIndex().find { it.value.isSelected }?.apply {
                    this.value.isSelected = false
                    this@CheckerChangeVehicleAdapter.notifyItemChanged(this.index)
                }
                // If the tapped row was already selected, the find above clears it and this sets
                // it back, so a repeat tap leaves it selected, rebinds it twice and still fires
                // onItemClick.
                vehicles[position].isSelected = true
                this@CheckerChangeVehicleAdapter.notifyItemChanged(position)
                onItemClick()
            }
        }
    }

    /**
     * Stores the given reference and redraws every row, since no diff is computed.
     */
    fun update(list: List<VehicleData>) {
        vehicles = list
        notifyDataSetChanged()
    }

    /**
     * Reflects the latest update call, so after update it returns the new list, not the one given
     * to the constructor.
     */
    val list get() = vehicles
}
