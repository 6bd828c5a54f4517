/*
 * Binds each Load in a RecyclerView to a card that shows its trip number, weight, code, vehicle,
 * and order and box counts, with each label bolded by getTitleFormatted. When a card is tapped,
 * the holder builds an Intent for DriverDeliveryActivity that carries the Load under "load". The
 * adapter then hands that Intent to the DriverContract.View's startDriverDeliveryActivity instead
 * of starting the activity itself. The adapter keeps the list given to its constructor and only
 * reads from it.
 */
package br.com.galtedor.ui.driver.delivery.driverHome.adapters

import android.content.Intent
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.text.Spannable
import android.text.SpannableString
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import br.com.galtedor.R
import br.com.galtedor.models.Load
import br.com.galtedor.ui.driver.delivery.driverDeliveries.DriverDeliveryActivity
import br.com.galtedor.ui.driver.delivery.driverHome.DriverContract

class DriverLoadAdapter(listDriverLoads: List<Load>, private var view: DriverContract.View) :
        RecyclerView.Adapter<DriverLoadAdapter.LoadHolder>() {

    private var list = listDriverLoads

    /**
     * The lambda passed to bind is the click target: it receives the Intent that the holder
     * builds, so the view decides how to start the next screen.
     */
    override fun onBindViewHolder(holder: LoadHolder, position: Int) =
            holder.bind(list[position]) {
                view.startDriverDeliveryActivity(it)
            }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LoadHolder = LoadHolder(parent)

    override fun getItemCount(): Int = list.size

    inner class LoadHolder(private val parent: ViewGroup) : RecyclerView.ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.driver_listitem_loads, parent, false)
    ) {

        private val card = itemView.findViewById<CardView>(R.id.card)
        private val transport = itemView.findViewById<TextView>(R.id.tv_value_transport)
        private val weight = itemView.findViewById<TextView>(R.id.tv_value_weigth)
        private val loadTxt = itemView.findViewById<TextView>(R.id.tv_value_load)
        private val vehicle = itemView.findViewById<TextView>(R.id.tv_value_vehicle)
        private val listQuantity = itemView.findViewById<TextView>(R.id.tv_quantity_list)
        private val boxQuantity = itemView.findViewById<TextView>(R.id.tv_quantity_box)

        /**
         * This runs each time a recycled holder is rebound, so every text, the card background and
         * the click listener are overwritten with the new Load's values.
         */
        fun bind(load: Load, openPage: (Intent) -> Unit) {

            itemView.context.let {
                transport.text = getTitleFormatted(it.getString(R.string.transport), load.trip_number)
                weight.text = getTitleFormatted(it.getString(R.string.txt_weigth), load.weight.toString())
                loadTxt.text = getTitleFormatted(it.getString(R.string.load), load.code)
                vehicle.text = getTitleFormatted(it.getString(R.string.common_vehicle), load.vehicle)
                listQuantity.text = "${load.quantity_orders} ${it.getString(R.string.orders)}"
                boxQuantity.text = "${load.quantity_boxes} ${it.getString(R.string.boxes)}"

                // A new rounded drawable is created on every bind, filled with colorPrimary and
                // given a 30-pixel corner radius.
                val drawable = GradientDrawable()

                val color = parent.context.resources.getColor(R.color.colorPrimary)

                drawable.setColor(color)
                drawable.cornerRadius = 30F
                card.background = drawable

                card.setOnClickListener {
                val intent = Intent(itemView.context, DriverDeliveryActivity::class.java)
                intent.putExtra("load", load)
                openPage(intent)
                }
            }
        }
    }

    companion object {
        /**
         * Builds "title\nsubTitle" and bolds everything before the subtitle, including the
         * newline, and a null subtitle becomes "S/N". For example, title "Load" with subtitle
         * "A12" gives an 8-character text, so the bold span covers 0 to 5, which is "Load\n".
         */
        fun getTitleFormatted(title: String, subTitle: String?): SpannableString {
            val textSubTitle = subTitle ?: "S/N"
            val sStr = "$title\n$textSubTitle"
            val ss1 = SpannableString(sStr)
            ss1.setSpan(StyleSpan(Typeface.BOLD), 0, sStr.length - textSubTitle.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            return ss1
        }
    }
}
