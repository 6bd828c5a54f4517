/*
 * Shows each order as one card in a RecyclerView. A card displays the vehicle (or the order code),
 * dock, bay and the order's first product, with its quantity, layers and an image loaded from the
 * server. Tapping a card's check box passes the order and its holder to the contract view. Refused
 * orders get a red card with white text, an enlarged white check box and a visible returned
 * marker. update swaps in a new list and redraws every card.
 */
package br.com.galtedor.ui.stacker.stackerCompleteHome.adapters

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatCheckBox
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import br.com.galtedor.R
import br.com.galtedor.ext.visible
import br.com.galtedor.models.Order
import br.com.galtedor.models.Product
import br.com.galtedor.ui.stacker.stackerCompleteHome.StackerCompleteHomeContract
import br.com.galtedor.utils.ApplicationSingleton

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

import kotlinx.android.synthetic.main.stacker_listitem_order_complete.view.*

@SuppressLint("SetTextI18n")
class StackerCompleteAdapter(private var orders: List<Order>, private val mView: StackerCompleteHomeContract.View) : RecyclerView.Adapter<StackerCompleteAdapter.OrdersViewHolder>() {

    // The new list replaces the old reference; notifyDataSetChanged rebinds every visible row with
    // no item-level diffing.
    fun update(listOrders: List<Order>) {
        this.orders = listOrders
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OrdersViewHolder {
        return OrdersViewHolder(parent)
    }

    override fun getItemCount(): Int {
        return orders.size
    }

    override fun onBindViewHolder(holder: OrdersViewHolder, position: Int) {
        val order = orders[position]
        holder.bindView(order)
    }

    // Inner so each holder can reach mView and getUnityFromProduct. The row is inflated with
    // attachToRoot false because RecyclerView attaches it itself.
    inner class OrdersViewHolder(private val parent: ViewGroup)
        : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.stacker_listitem_order_complete, parent, false)) {

        private val dock: TextView = itemView.txt_dock_stacker_complete
        private val truck: TextView = itemView.txt_truck_stacker_complete
        private val stallOrDock: TextView = itemView.txt_bay_stacker_complete
        private val stallOrDock_text: TextView = itemView.dock_stall_text_text_item_stack_complete
        private val boxesLabel: TextView = itemView.boxes_label_text_item_stack_complete
        private val boxes: TextView = itemView.txt_boxes_stacker_complete
        private val layers: TextView = itemView.txt_layers_stacker_complete
        private val nameProduct: TextView = itemView.txt_name_product_stacker_complete
        private val imageProduct: ImageView = itemView.image_item_stack_complete
        /**
         * Public, unlike most fields, so code that receives this holder through onItemChecked can
         * reach the check box; view is also public and refers to the same card as card.
         */
        val checkItem: AppCompatCheckBox = itemView.checkbox_item_stacker_complete
        private val unityIdentifier : FrameLayout = itemView.stall_unity_identifier_item_stack_complete
        private val card : CardView = itemView.card_item_stack_complete
        private val layoutCard : ConstraintLayout = itemView.layout_card
        private val vehicle_title : TextView  = itemView.vehicle_id_item_stack_complete
        private val docaTitle : TextView  = itemView.order_text_title_item_stack_complete
        private val layerTitle : TextView  = itemView.layer_text_title_item_stack_complete
        private val returned : LinearLayout = itemView.returned_item_stack_complete
        val view : CardView = itemView.card_item_stack_complete
        private val layoutHeader : ConstraintLayout = itemView.constraintLayout

        fun bindView(order: Order) {
            // A null refused value counts as not refused.
            val hasRefuse = order.refused?: false
            // The vehicle is shown when it is non-null and non-empty; otherwise the order code is
            // shown, e.g. vehicle "" displays the code.
            truck.text = if(order.vehicle != null && order.vehicle!!.isNotEmpty()) order.vehicle else order.code
            dock.text = order.dock
            stallOrDock.text = order.bay
            // ordenated_order_products must be non-null and non-empty, or this throws; only the
            // first product is displayed.
            val products = order.ordenated_order_products!!
            val product = products[0]
            nameProduct.text = product.label
            boxes.text = getUnityFromProduct(product, this.parent.context)
            // A null box flag counts as a box, which hides the unit marker; only box false shows
            // it.
            val isCubic = product.box?:true
            unityIdentifier.visibility = if (isCubic) View.GONE else View.VISIBLE
            boxes.text = product.quantity.toString()
            layers.text = product.layer.toString()
            // The product image URL is the base URL plus "/products/<id>/image", e.g. id 7 gives
            // baseUrl + "/products/7/image".
            val imgUrl = String.format(ApplicationSingleton.baseUrl+"/products/%s/image", product.id)
            // The placeholder shows while the image loads and stays if loading fails; dontAnimate
            // swaps the image in without a transition.
            Glide.with(itemView.context).load(imgUrl).apply(
                RequestOptions().placeholder(R.drawable.placeholder).error(R.drawable.placeholder).dontAnimate()
            ).into(imageProduct)
            // The check box is cleared on every bind, and its listener is replaced so it reports
            // this bind's order.
            checkItem.isChecked = false
            checkItem.setOnClickListener {
                mView.onItemChecked(order, this)
            }
            // This styling is applied only to refused orders: red card, primary-colored header,
            // white text, a white check box scaled 1.7 times and the returned marker.
            if (hasRefuse) {
                layoutCard.setBackgroundDrawable(ContextCompat.getDrawable(parent.context, R.drawable.rounded_linearlayout_red))
                layoutHeader.background = ContextCompat.getDrawable(parent.context, R.drawable.rounded_button_color_primary)
                truck.setTextColor(ContextCompat.getColor(parent.context, R.color.white))
                vehicle_title.setTextColor(ContextCompat.getColor(parent.context, R.color.white))
                docaTitle.setTextColor(ContextCompat.getColor(parent.context, R.color.white))
                dock.setTextColor(ContextCompat.getColor(parent.context, R.color.white))
                stallOrDock.setTextColor(ContextCompat.getColor(parent.context, R.color.white))
                stallOrDock_text.setTextColor(ContextCompat.getColor(parent.context, R.color.white))
                nameProduct.setTextColor(ContextCompat.getColor(parent.context, R.color.white))
                boxesLabel.setTextColor(ContextCompat.getColor(parent.context, R.color.white))
                boxes.setTextColor(ContextCompat.getColor(parent.context, R.color.white))
                layers.setTextColor(ContextCompat.getColor(parent.context, R.color.white))
                layerTitle.setTextColor(ContextCompat.getColor(parent.context, R.color.white))
                boxes.setTextColor(ContextCompat.getColor(parent.context, R.color.white))
                checkItem.buttonDrawable = ContextCompat.getDrawable(parent.context, R.drawable.white_checkbox)
                checkItem.scaleX = 1.7f
                checkItem.scaleY = 1.7f

                returned.visible()
            }
            // Called after every bind so the holder is not handed to another position, which keeps
            // the refused styling from carrying over to other orders.
            setIsRecyclable(false)
        }
    }

    // Returns the box string when box is true or null, otherwise the unit string, adding "s" when
    // quantity exceeds 1. For example, box false with quantity 3 gives the unit string plus "s",
    // and quantity 1 stays singular. quantity must be non-null.
    private fun getUnityFromProduct(product: Product, context: Context): String {
        val isCubic = product.box?:true
        var result = if (isCubic) context.resources.getString(R.string.common_box) else context.resources.getString(R.string.unity)
        if (product.quantity!! > 1) {
            result += "s"
        }
        return result
    }
}
