/*
 * Shows each Load as a card with dock, vehicle, trip number and code, a checked-percentage bar and
 * a release marker. bindView fills one card, putting "S/N" in place of missing values and parsing
 * percentage strings such as "87.5%" into numbers. updateList swaps the whole list and redraws
 * every row, and taps go to the view's onLoadClick.
 */
package br.com.galtedor.ui.checker.checkerHome.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import br.com.galtedor.R
import br.com.galtedor.ext.gone
import br.com.galtedor.ext.visible
import br.com.galtedor.models.Load
import br.com.galtedor.ui.checker.checkerHome.CheckerHomeContract
import br.com.galtedor.ui.stacker.stackerHome.adapters.UpdatedStackerHomeAdapter.Companion.getTitleFormatted

import kotlin.math.roundToInt
import kotlin.text.removeSuffix

class UpdatedCheckerHomeLoadAdapter(
        private var list: List<Load>,
        private val view: CheckerHomeContract.View) :
        RecyclerView.Adapter<UpdatedCheckerHomeLoadAdapter.CheckerViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = CheckerViewHolder(parent)

    /**
     * Stores the given list reference, and notifyDataSetChanged rebinds every visible row.
     */
    fun updateList(mList: List<Load>) {
        list = mList
        notifyDataSetChanged()
    }

    override fun getItemCount() = list.size

    override fun onBindViewHolder(holder: CheckerViewHolder, position: Int){
        holder.bindView(list[position])
    }


    /**
     * Inflates item_all_info_truck without attaching it to the parent; the parent is kept to reach
     * context and resources in bindView.
     */
    inner class CheckerViewHolder(private val mParent: ViewGroup) :
            RecyclerView.ViewHolder(LayoutInflater.from(mParent.context).inflate(R.layout.item_all_info_truck, mParent, false)) {

        private val card: CardView = itemView.findViewById(R.id.cardViewAllInfoTruck)
        private val vehicle: TextView = itemView.findViewById(R.id.textViewAllVehicleTitle)
        private val release: TextView = itemView.findViewById(R.id.textViewAllTruckInfoRelease)
        private val loadCode: TextView = itemView.findViewById(R.id.textViewAllCargoTitle)
        private val doca: TextView = itemView.findViewById(R.id.textViewAllDockTitle)
        private val integrationText: TextView = itemView.findViewById(R.id.textViewAllTransportTitle)
        private val percent: TextView = itemView.findViewById(R.id.textViewAllTruckInfoPercent)
        private val progress: ProgressBar = itemView.findViewById(R.id.progressbarAllTruckInfo)

        fun bindView(load: Load) {
            val context = mParent.context

            // Dock falls back only on null, so an empty dock string shows as an empty value, while
            // the fields below also treat empty text as missing.
            doca.text =  getTitleFormatted(context.getString(R.string.common_dock), load.dock ?: "S/N")
            card.setCardBackgroundColor(mParent.resources.getColor(R.color.colorPrimary))
            vehicle.text = getTitleFormatted(context.getString(R.string.common_vehicle), if(load.vehicle.isNullOrEmpty()) "S/N" else load.vehicle!!)
            integrationText.text = getTitleFormatted(context.getString(R.string.transport), if(load.trip_number.isNullOrEmpty()) "S/N" else load.trip_number!!)
            loadCode.text = getTitleFormatted(context.getString(R.string.load), if(load.code.isNullOrEmpty()) "S/N" else load.code!!)

            card.setOnClickListener {
                view.onLoadClick(load)
            }

            percent.text = load.checked_percentage
            val percentage = load.checked_percentage?.removeSuffix("%")?.toDouble()?.roundToInt() ?: 0
            progress.progress = percentage
            val assem = load.assembled_percentage?.removeSuffix("%")?.toDouble()
            val check = load.checked_percentage?.removeSuffix("%")?.toDouble()
            // This local shadows the load parameter, so from here on load means the loaded
            // percentage as a Double.
            val load = load.loaded_percentage?.removeSuffix("%")?.toDouble()
            // Release shows only when all three values are exactly 100.0, as with "100%" or
            // "100.0%"; a null in any of them hides it.
            if(assem == 100.0 && check == 100.0 && load == 100.0)
                release.visible()
            else
                release.gone()

        }

    }

}
