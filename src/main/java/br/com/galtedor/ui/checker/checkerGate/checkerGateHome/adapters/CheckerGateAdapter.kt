/*
 * Shows loads as cards in a RecyclerView and reports a tapped load through the onClickLoad
 * callback. updateList replaces the whole list and redraws every row, and a null list shows no
 * rows. Each LoadViewHolder inflates its own item layout and looks up its card and text views
 * once. bindView then fills them for the load at its position, pairing a bold label with its value
 * in each text view.
 */
package br.com.galtedor.ui.checker.checkerGate.checkerGateHome.adapters

import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import br.com.galtedor.R
import br.com.galtedor.models.Load
import br.com.galtedor.utils.OnSingleClickListener

class CheckerGateAdapter(
    private var loadList: List<Load>?,
    var onClickLoad: (Load) -> Unit
): RecyclerView.Adapter<CheckerGateAdapter.LoadViewHolder>() {

    fun updateList(list: List<Load>) {
        loadList = list
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LoadViewHolder {
        return LoadViewHolder(parent)
    }

    /**
     * Binding is skipped while the list is null; getItemCount returns 0 then, so no position is
     * requested.
     */
    override fun onBindViewHolder(holder: LoadViewHolder, position: Int) {
        loadList?.let {
            holder.bindView(it[position])
        }
    }

    override fun getItemCount() = loadList?.size ?: 0

    inner class LoadViewHolder(
        private val parent: ViewGroup
    ): RecyclerView.ViewHolder(
        LayoutInflater.from(parent.context).inflate(
            R.layout.item_cheker_gate_list,
            parent,
            false
        )
    ) {
        private val card: CardView = itemView.findViewById(R.id.cardViewAllInfoTruck)
        private val vehicle: TextView = itemView.findViewById(R.id.textViewCheckerGateVehicleTitle)
        private val dock: TextView = itemView.findViewById(R.id.textViewCheckerGateDockTitle)
        private val loadCode: TextView = itemView.findViewById(R.id.textViewCheckerGateLoadTitle)
        private val transport: TextView = itemView.findViewById(R.id.textViewCheckerGateTransportTitle)
        private val status: TextView = itemView.findViewById(R.id.textViewCheckerGateStatus)

        fun bindView(load: Load){
            val context = itemView.context
            // A missing dock, vehicle or trip number is shown with the no_number_prefix string as
            // its value; the load code is shown as it is.
            dock.text = getTitleFormatted(context.getString(R.string.common_dock), load.dock ?: context.getString(R.string.no_number_prefix))
            card.preventCornerOverlap = false
            vehicle.text = getTitleFormatted(context.getString(R.string.common_vehicle), load.vehicle ?: context.getString(R.string.no_number_prefix))
            loadCode.text = getTitleFormatted(context.getString(R.string.common_load), load.code)
            transport.text = getTitleFormatted(context.getString(R.string.transport), load.trip_number ?: context.getString(R.string.no_number_prefix))
            load.status?.let {
                status.text = it
            }
            // Colour and click listener are set on every bind because holders are reused; the new
            // listener captures this load, so a recycled card reports the load it now shows.
            card.setCardBackgroundColor(parent.resources.getColor(R.color.colorPrimary))
            card.setOnClickListener(object : OnSingleClickListener() {
                override fun onSingleClick(view: View) {
                    onClickLoad(load)
                }
            })
        }
        // Title in bold on the first line, description on the second
        private fun getTitleFormatted(title: String, description: String): SpannableString {
            val text = title + "\n" + description
            return SpannableString(text).apply {
                // The bold span ends at title length plus one, which covers the newline: title
                // "Dock" and description "12" give "Dock\n12" of length 7, so characters 0 to 4
                // ("Dock\n") are bold and "12" stays plain.
                setSpan(
                    StyleSpan(Typeface.BOLD),
                    0,
                    (text.length - description.length),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE

                )
            }
        }
    }
}
