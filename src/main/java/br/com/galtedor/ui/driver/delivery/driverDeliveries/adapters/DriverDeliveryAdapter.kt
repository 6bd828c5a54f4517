/*
 * Shows a driver's deliveries in a RecyclerView, one card per delivery with its sequence number,
 * client name and full address. Each holder inflates delivery_item_list and looks up its views
 * once, and binding fills them from the DriverDelivery at that position. Tapping a card builds an
 * Intent for DriverProductsActivity that carries the delivery and the adapter's load id. The
 * adapter does not start that activity itself; it passes the Intent to the contract view.
 */
package br.com.galtedor.ui.driver.delivery.driverDeliveries.adapters

import android.content.Intent
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import br.com.galtedor.R
import br.com.galtedor.models.driver.DriverDelivery
import br.com.galtedor.ui.driver.delivery.driverDeliveries.DriverDeliveryContract
import br.com.galtedor.ui.driver.delivery.driverProducts.DriverProductsActivity

class DriverDeliveryAdapter(private var list: List<DriverDelivery>,
                            private var loadId: Int,
                            private var view: DriverDeliveryContract.View) : RecyclerView.Adapter<DriverDeliveryAdapter.DeliveryHolder>(){

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DeliveryHolder {
        return DeliveryHolder(parent)
    }

    override fun getItemCount(): Int {
        return list.count()
    }

    override fun onBindViewHolder(holder: DeliveryHolder, position: Int) {
        return holder.bindView(list[position])
    }

    /**
     * The holder is inner so it can read the adapter's loadId and view. It keeps parent because
     * its context is needed both to format the address and to build the Intent.
     */
    inner class DeliveryHolder(private val parent: ViewGroup)
        : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.delivery_item_list, parent, false)){

        private val sequence: TextView = itemView.findViewById(R.id.tv_sequence_delivery)
        private val clientName: TextView = itemView.findViewById(R.id.tv_name_client_delivery)
        private val clientAddress: TextView = itemView.findViewById(R.id.tv_name_address_delivery)
        private val card: CardView = itemView.findViewById(R.id.card)

        fun bindView(delivery: DriverDelivery) {
            // delivery_sequence is converted to a string because setting an Int as text would be
            // read as a resource id.
            sequence.text = delivery.delivery_sequence.toString()
            clientName.text = delivery.client_name
            clientAddress.text = DriverDelivery.getFullAddress(delivery, parent.context)

            card.setOnClickListener {
                val it = Intent(parent.context, DriverProductsActivity::class.java)
                // The receiving screen must read the extras under these same keys, "delivery" and
                // "load_id".
                it.putExtra("delivery", delivery)
                it.putExtra("load_id", loadId)
                view.startDriverProductsActivity(it)
            }
        }
    }
}
