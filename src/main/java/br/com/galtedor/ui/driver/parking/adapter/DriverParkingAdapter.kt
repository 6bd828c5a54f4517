/*
 * Shows a list of loads in a RecyclerView, one card per load, and reports a load to the onCheck
 * callback when its check box is ticked. onCreateViewHolder inflates the item layout into a
 * LoadHolder. onBindViewHolder passes the load at that position to LoadHolder.bind, which fills
 * the texts, sets the box from the load's parked flag and wires the click. In the shown code the
 * list is only assigned at construction.
 */
package br.com.galtedor.ui.driver.parking.adapter

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import br.com.galtedor.R
import br.com.galtedor.ext.visibleOrGone
import br.com.galtedor.models.Load
import br.com.galtedor.utils.OnSingleClickListener

class DriverParkingAdapter(
    loads: List<Load>,
    private var onCheck: (Load) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var list: List<Load> = loads

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only returns LoadHolder; the lambda given to
        // bind ignores its argument and calls onCheck with this position's load.
        val load = list[position]
        (holder as LoadHolder).bind(load) { onCheck(load) }
    }

    /**
     * viewType is ignored, so every row gets the same layout; attachToRoot is false so
     * RecyclerView attaches the view itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return LoadHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.layout_driver_parking_home_item, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return list.size
    }

    class LoadHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val vehicleNumber: TextView = itemView.findViewById(R.id.vehicle_number)
        private val vehiclePlate: TextView = itemView.findViewById(R.id.vehicle_plate)
        private val dockCode: TextView = itemView.findViewById(R.id.dock)
        val checkLoad: CheckBox = itemView.findViewById(R.id.check_load)
        private var layoutDisabled: LinearLayout = itemView.findViewById(R.id.layout_disabled)
        private var layoutBackground: LinearLayout = itemView.findViewById(R.id.layout_background)
        private val context: Context = itemView.context

        fun bind(load: Load, onCheck: (Load) -> Unit) {

            // Each of the three texts falls back to the literal "S/N" when the load's field is
            // null.
            vehicleNumber.text = if (load.vehicle != null) load.vehicle else "S/N"

            vehiclePlate.text =
                if (load.vehicle_license_plate != null) load.vehicle_license_plate else "S/N"

            dockCode.text = if (load.dock != null) load.dock else "S/N"

            // The callback fires only when the click leaves the box checked, so unticking reports
            // nothing; each bind replaces the listener, so a recycled holder reports only its
            // current load.
            checkLoad.setOnClickListener(object : OnSingleClickListener() {
                override fun onSingleClick(view: View) {
                    if (checkLoad.isChecked) {
                        onCheck(load)
                    }
                }
            })

            // A load with parked == true shows the disabled layer and a checked, disabled box;
            // null counts as not parked. Both states are set on every bind so recycled views keep
            // no earlier load's state.
            visibleOrGone(layoutDisabled, load.parked == true)
            checkLoad.isChecked = load.parked == true
            checkLoad.isEnabled = load.parked != true

            // A new drawable is built per bind; cornerRadius is in pixels, so corners stay 20 px
            // on any screen density.
            val border = GradientDrawable()
            border.cornerRadius = 20f
            border.setColor(context.resources.getColor(R.color.colorPrimary))
            layoutBackground.background = border
        }
    }
}
