/*
 * Shows each Load as a card in a RecyclerView, with dock, vehicle, trip number, load code and a
 * loaded-percentage progress bar. The adapter keeps the list, and each LoadViewHolder fills its
 * card from one Load. Every title is built by the shared getTitleFormatted helper. A tap on a card
 * passes that Load to the presenter, and updateList swaps in a new list and redraws every row.
 */
package br.com.galtedor.ui.stacker.stackerHome.adapters

import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import br.com.galtedor.R
import br.com.galtedor.models.Load
import br.com.galtedor.ui.stacker.stackerHome.StackerHomeContract
import br.com.galtedor.utils.OnSingleClickListener
import kotlin.math.roundToInt

class UpdatedStackerHomeAdapter(
    private var loadList: List<Load>?,
    val presenter: StackerHomeContract.Presenter
) : RecyclerView.Adapter<UpdatedStackerHomeAdapter.LoadViewHolder>() {

    fun updateList(list: List<Load>) {
        // The old list is replaced, not merged, and notifyDataSetChanged rebinds all rows because
        // no diff is computed.
        loadList = list
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LoadViewHolder {
        return LoadViewHolder(parent)
    }

    override fun onBindViewHolder(holder: LoadViewHolder, position: Int) {
        loadList?.let {
            // Position comes from the RecyclerView and is within getItemCount, so indexing the
            // same list is in range.
            holder.bindView(it[position])
        }
    }

    override fun getItemCount(): Int = loadList!!.size

    /**
     * Inner so the holder can reach the adapter's presenter. The default itemView argument
     * inflates the layout from parent's context, which lets onCreateViewHolder pass only parent.
     */
    inner class LoadViewHolder(
        private val parent: ViewGroup,
        itemView: View = LayoutInflater.from(parent.context).inflate(
            R.layout.item_all_info_truck,
            parent, false
        )
    ) : RecyclerView.ViewHolder(itemView) {

        val card: CardView = itemView.findViewById(R.id.cardViewAllInfoTruck)
        private val vehicle: TextView = itemView.findViewById(R.id.textViewAllVehicleTitle)
        private val percent: TextView = itemView.findViewById(R.id.textViewAllTruckInfoPercent)
        private val progress: ProgressBar = itemView.findViewById(R.id.progressbarAllTruckInfo)
        private val tripNumber: TextView = itemView.findViewById(R.id.textViewAllTransportTitle)
        private val dock: TextView = itemView.findViewById(R.id.textViewAllDockTitle)
        private val loadCode: TextView = itemView.findViewById(R.id.textViewAllCargoTitle)

        fun bindView(load: Load) {
            // Running inside the context lets getString and resources resolve without a qualifier.
            with(parent.context) {
                card.setCardBackgroundColor(resources.getColor(R.color.colorPrimary))
                // Only null falls back to "S/N" here, so an empty dock shows a blank second line,
                // while the other fields also treat empty as missing.
                dock.text = getTitleFormatted(
                    getString(R.string.common_dock),
                    load.dock ?: "S/N"
                )

                card.preventCornerOverlap = false

                vehicle.text = getTitleFormatted(
                    getString(R.string.common_vehicle),
                    if (load.vehicle.isNullOrEmpty()) {
                        "S/N"
                    } else {
                        load.vehicle!!
                    }
                )

                tripNumber.text = getTitleFormatted(
                    getString(R.string.transport),
                    if (load.trip_number.isNullOrEmpty()) {
                        "S/N"
                    } else {
                        load.trip_number!!
                    }
                )

                loadCode.text =
                    getTitleFormatted(
                        getString(R.string.load),
                        if (load.code.isNullOrEmpty()) {
                            "S/N"
                        } else {
                            load.code!!
                        }
                    )

                with(card) {
                    setCardBackgroundColor(resources.getColor(R.color.colorPrimary))
                    // The larger text size applies only when the vehicle is null or empty, which
                    // is when it shows "S/N".
                    if (load.vehicle.isNullOrEmpty()) vehicle.textSize = 38f
                }

                percent.text = load.loaded_percentage
                // Percentage text such as "42.5%" rounded to an int for the progress bar
                val rounded: Int =
                    load.loaded_percentage?.removeSuffix("%")?.toDouble()?.roundToInt() ?: 0
                progress.progress = rounded
                // A new listener is set on each bind, so a recycled card reports the Load it shows
                // now, not an earlier one.
                card.setOnClickListener(object : OnSingleClickListener(){
                    override fun onSingleClick(v: View) {
                        presenter.onItemClicked(load)
                        card.tag = "isCliqued"
                    }
                })
            }
        }
    }

    companion object {
        // Title on the first line in bold, description on the second line
        fun getTitleFormatted(title: String, description: String): SpannableString {
            val word = "$title\n$description"
            val spannable = SpannableString(word)
            spannable.setSpan(
                StyleSpan(Typeface.BOLD),
                0,
                word.length - description.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            return spannable
        }
    }
}
