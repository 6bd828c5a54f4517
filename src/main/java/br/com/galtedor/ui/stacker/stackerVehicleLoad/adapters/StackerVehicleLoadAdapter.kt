/*
 * Shows a RecyclerView list of orders for a vehicle load, with every row inflated from one layout
 * that holds two card variants. setList sorts the orders, stores them with a dock label and
 * refreshes the list. onBindViewHolder hands each order to the holder's bindView, which calls
 * buildCardComplete when the pallet type matches the complete text and buildCard otherwise. Both
 * builders fill the row, tint the checkbox with the app's primary color and send checkbox clicks
 * to the view's callFinalizeOrder together with the holder. Every bound holder is marked
 * non-recyclable, so state set for one order is not reused for another.
 */
package br.com.galtedor.ui.stacker.stackerVehicleLoad.adapters

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.widget.CompoundButtonCompat
import androidx.recyclerview.widget.RecyclerView

import br.com.galtedor.R
import br.com.galtedor.ext.gone
import br.com.galtedor.ext.invisible
import br.com.galtedor.ext.visible
import br.com.galtedor.models.Order
import br.com.galtedor.ui.stacker.stackerVehicleLoad.StackerVehicleLoadContract
import br.com.galtedor.utils.ApplicationSingleton

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

import java.util.Collections

/**
 * The presenter is only stored here. The view receives callFinalizeOrder when a row's checkbox is
 * clicked.
 */
class StackerVehicleLoadAdapter(private val presenter: StackerVehicleLoadContract.Presenter, private val view: StackerVehicleLoadContract.View)
    : RecyclerView.Adapter<StackerVehicleLoadAdapter.OrderViewHolder>() {

    /* Modelo da lista de paletes */
    private var orderList: List<Order>? = null
    /**
     * Written with the adapter position of the row whose checkbox was last clicked, in both card
     * variants.
     */
    private var clickedObject: Int = 0
    /**
     * Set by setList and shown unchanged on every complete card; an empty text is used when it is
     * null.
     */
    private var dock: String? = null
    /* cria a viewHolder caso não exista */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OrderViewHolder {
        return OrderViewHolder(parent)
    }


    /* Linka as views as variaveis com os
    dados do array pelo index na linha atual */
    override fun onBindViewHolder(holder: OrderViewHolder, position: Int) {
        // Until setList has run, nothing is bound, which matches getItemCount returning 0.
        orderList?.let {
            holder.bindView(it[position], position)
        }
    }

    /**
     * Fills the normal card and hides the complete one. The checkbox state depends on the loaded
     * flag and the order step. Expects non-null order_step and pallet_type, because the !! on them
     * throws otherwise.
     */
    fun buildCard(viewHolder: OrderViewHolder, order: Order, i: Int, context: Context) {
        viewHolder.cardNormal.visible()
        viewHolder.cardComplete.gone()

        // A null or empty token falls back to the no-record resource text.
        if (order.token.isNullOrEmpty())
            viewHolder.token.text = context.resources.getString(R.string.no_record_uppercase)
        else
            viewHolder.token.text = order.token

        // cornerRadii takes four x/y pairs in the order top-left, top-right, bottom-right,
        // bottom-left. Here the first four values are 30 and the rest 0, so only the top corners
        // are rounded. The status drawable below reverses this and rounds only the bottom.
        val gdToken = GradientDrawable()
        gdToken.cornerRadii = floatArrayOf(
            30f, 30f, 30f, 30f,
            0f, 0f, 0f, 0f
        )
        gdToken.setColor(context.resources.getColor(R.color.primary_dark))
        viewHolder.mLlToken.setBackground(gdToken)

        val gdStatus = GradientDrawable()
        gdStatus.cornerRadii = floatArrayOf(
            0f, 0f, 0f, 0f,
            30f, 30f, 30f, 30f
        )
        gdStatus.setColor(context.resources.getColor(R.color.colorPrimary))
        viewHolder.llStatus.setBackground(gdStatus)

        // The buttonTintList property needs API 21. Older devices go through CompoundButtonCompat
        // instead. Color.parseColor throws if the stored primary color string cannot be parsed.
        if (Build.VERSION.SDK_INT < 21) {
            CompoundButtonCompat.setButtonTintList(
                viewHolder.checkbox,
                ColorStateList.valueOf(Color.parseColor(ApplicationSingleton.colorPrimary))
            )
        } else {
            viewHolder.checkbox.buttonTintList = ColorStateList.valueOf(Color.parseColor(ApplicationSingleton.colorPrimary))
        }

        viewHolder.order.text = order.code
        // Step and type are uppercased for display. The later contains checks use the same
        // uppercased step, so they only match resource strings written in uppercase.
        viewHolder.status.text = order.order_step!!.uppercase()
        viewHolder.type.text = order.pallet_type!!.uppercase()

        if (order.loaded != null && order.loaded!!) { }

        // The holder is passed along so the view can act on this row's widgets after finishing the
        // order.
        viewHolder.checkbox.setOnClickListener {
            clickedObject = i
            view.callFinalizeOrder(order, viewHolder)
        }

        // The box count is written only when present. Otherwise the text keeps whatever the layout
        // holds.
        order.boxes_quantity?.let {
            viewHolder.mTvQtdBox.text = order.boxes_quantity.toString()
        }

        // The checkbox is shown when the order is loaded, or when its step contains the stacking
        // or liberation text. Orders in any other step get an invisible checkbox and a disabled
        // card.
        if (order.loaded != null && order.loaded!! || order.order_step!!.uppercase().contains(
                context.resources.getString(R.string.order_step_stacking)
            ) || order.order_step!!.uppercase().contains(
                context.resources.getString(R.string.order_step_liberation_of_vehicle)
            )
        ) {
            viewHolder.checkbox.visible()

            // A loaded order, or a step matching conferencing, liberation or finished, shows the
            // checkbox as activated but disabled. It then returns early, so the enabled state
            // below is never applied.
            if (order.loaded != null && order.loaded!!) {
                viewHolder.checkbox.isActivated = true
                viewHolder.checkbox.isEnabled = false
                viewHolder.card.isEnabled = false
                viewHolder.setIsRecyclable(false)
                return
            } else if (order.order_step!!.uppercase()
                    .contains(
                        context.resources.getString(R.string.order_step_conferencing)
                    ) || order.order_step!!.uppercase().contains(
                        context.resources.getString(R.string.order_step_liberation_of_vehicle)
                    ) || order.order_step!!.uppercase().contains(
                        context.resources.getString(R.string.order_step_finished)
                    )) {
                viewHolder.checkbox.isActivated = true
                viewHolder.checkbox.isEnabled = false
                viewHolder.card.isEnabled = false
                viewHolder.setIsRecyclable(false)
                return
            }

            // Only reached when the order is not loaded and its step matched stacking but none of
            // the finished-like steps, so this is the one case where the user can tick the box.
            viewHolder.checkbox.isActivated = false
            viewHolder.checkbox.isEnabled = true
            viewHolder.setIsRecyclable(false)

        } else {
            // Invisible rather than gone, so the checkbox still takes up its space in the layout.
            viewHolder.checkbox.invisible()
            viewHolder.card.isEnabled = false
            viewHolder.setIsRecyclable(false)
        }
    }

    /**
     * Fills the complete-pallet card and hides the normal one. A refused order gets a red
     * background with white text and a white, enlarged checkbox.
     */
    fun buildCardComplete(myHolder: OrderViewHolder, order: Order, i: Int, context: Context) {

        // A null refused flag counts as not returned.
        val isReturned = order.refused ?: false

        myHolder.cardComplete.visible()
        myHolder.cardNormal.gone()

        val gd = GradientDrawable()
        gd.cornerRadii = floatArrayOf(
            30f, 30f, 30f, 30f,
            0f, 0f, 0f, 0f
        )
        gd.setColor(context.resources.getColor(R.color.colorPrimary))
        myHolder.layoutHeader.setBackground(gd)

        if (Build.VERSION.SDK_INT < 21) {
            CompoundButtonCompat.setButtonTintList(
                myHolder.checkItem,
                ColorStateList.valueOf(Color.parseColor(ApplicationSingleton.colorPrimary))
            );
        } else {
            myHolder.checkItem.buttonTintList = ColorStateList.valueOf(Color.parseColor(ApplicationSingleton.colorPrimary))
        }

        // Falls back to the order code when the vehicle is null or empty.
        myHolder.truck.text = if(order.vehicle.isNullOrEmpty()) order.code else order.vehicle

        myHolder.dock.text = dock ?: ""
        myHolder.stallOrDock.text = order.bay_name
        myHolder.nameProduct.text = order.product_name

        // This label is overwritten a few lines below by the quantity. The unity identifier frame
        // is shown only when boxes_quantity is null, i.e. when the count is in units.
        myHolder.boxes.text = getUnityFromOrder(order, context)

        myHolder.unityIdentifier?.visibility = if (order?.boxes_quantity == null) View.VISIBLE else View.GONE

        // Shows boxes_quantity when it is present, otherwise unity_quantity.
        myHolder.boxes.text = order.boxes_quantity?.let {
            return@let it
        }?.toString() ?: order.unity_quantity.toString()

        val url = order!!.image

        // The placeholder is shown while the image loads and also replaces it on error.
        // dontAnimate skips the crossfade.
        val optionsRound = RequestOptions()
            .placeholder(R.drawable.placeholder)
            .error(R.drawable.placeholder)
            .dontAnimate()

        Glide.with(myHolder.itemView.context)
            .load(url)
            .apply(optionsRound)
            .into(myHolder.imageProduct)


        // Both checked and activated follow the loaded flag, and a null flag counts as false. The
        // click listener relies on the activated state.
        myHolder.checkItem.isChecked = order.loaded != null && order.loaded!!
        myHolder.checkItem.isActivated = order.loaded != null && order.loaded!!

        // Clicks on an already activated (loaded) checkbox are ignored, so a loaded order is never
        // sent to callFinalizeOrder again.
        myHolder.checkItem.setOnClickListener {
            if (!it.isActivated) {
                clickedObject = i
                view.callFinalizeOrder(order, myHolder)
            }
        }

        if (isReturned) {
            myHolder.cardComplete.setBackgroundDrawable(
                ContextCompat.getDrawable(
                    context,
                    R.drawable.rounded_linearlayout_red
                )
            )
            myHolder.layoutHeader.background =
                ContextCompat.getDrawable(context, R.drawable.rounded_button_color_primary)
            myHolder.truck.setTextColor(ContextCompat.getColor(context, R.color.white))
            myHolder.vehicle_title.setTextColor(ContextCompat.getColor(context, R.color.white))
            myHolder.docaTitle.setTextColor(ContextCompat.getColor(context, R.color.white))
            myHolder.dock.setTextColor(ContextCompat.getColor(context, R.color.white))
            myHolder.stallOrDock.setTextColor(ContextCompat.getColor(context, R.color.white))
            myHolder.stallOrDock_text.setTextColor(ContextCompat.getColor(context, R.color.white))
            myHolder.nameProduct.setTextColor(ContextCompat.getColor(context, R.color.white))
            myHolder.boxesLabel.setTextColor(ContextCompat.getColor(context, R.color.white))
            myHolder.boxes.setTextColor(ContextCompat.getColor(context, R.color.white))
            myHolder.boxes.setTextColor(ContextCompat.getColor(context, R.color.white))

            myHolder.checkItem.setButtonDrawable(
                ContextCompat.getDrawable(
                    context,
                    R.drawable.white_checkbox
                )
            )
            // Scales the white checkbox drawable to 1.7 times its size on both axes.
            myHolder.checkItem.scaleX = 1.7f
            myHolder.checkItem.scaleY = 1.7f
            myHolder.returned.visible()
        }

        // The returned styling is never undone for non-returned orders. Keeping the holder out of
        // the recycle pool prevents a red card from reappearing on another order's row.
        myHolder.setIsRecyclable(false)
    }

    /* Guarda as views do card normal e do card de palete completo */
    inner class OrderViewHolder(private val parent: ViewGroup) : RecyclerView.ViewHolder(
        LayoutInflater.from(parent.context).inflate(
            R.layout.stacker_component_list_order,
            parent,
            false
        )
    ) {
        /* View */
        val token: TextView = itemView.findViewById(R.id.stocker_order_stall_token)
        val order: TextView = itemView.findViewById(R.id.stocker_order_stall_name)
        val type: TextView = itemView.findViewById(R.id.stocker_order_type)
        val status: TextView = itemView.findViewById(R.id.stocker_order_status)
        val checkbox: CheckBox = itemView.findViewById(R.id.stocker_order_checkbox)
        val card: CardView = itemView.findViewById(R.id.stocker_order_stall_card)
        val mTvQtdBox: TextView = itemView.findViewById(R.id.stocker_order_qtd_box)
        val mLlToken: LinearLayout = itemView.findViewById(R.id.ll_stacker_token)
        val view: CardView = itemView.findViewById(R.id.stocker_order_stall_card)
        val llStatus: LinearLayout = itemView.findViewById(R.id.ll_status)


        /**
         * Container of the normal card. buildCard shows it and buildCardComplete hides it.
         */
        val cardNormal: LinearLayout = itemView.findViewById(R.id.linear_card)


        /**
         * The fields from here down belong to the complete-pallet card.
         */
        val dock: TextView = itemView.findViewById(R.id.txt_dock_stacker_complete)
        val truck: TextView = itemView.findViewById(R.id.txt_truck_stacker_complete)
        val stallOrDock: TextView = itemView.findViewById(R.id.txt_bay_stacker_complete)
        val stallOrDock_text: TextView = itemView.findViewById(R.id.dock_stall_text_text_item_stack_complete)
        val boxesLabel: TextView = itemView.findViewById(R.id.boxes_label_text_item_stack_complete)
        val boxes: TextView = itemView.findViewById(R.id.txt_boxes_stacker_complete)
        private val layers: TextView = itemView.findViewById(R.id.txt_layers_stacker_complete)
        val nameProduct: TextView = itemView.findViewById(R.id.txt_name_product_stacker_complete)

        val imageProduct: ImageView = itemView.findViewById(R.id.image_item_stack_complete)

        val checkItem: AppCompatCheckBox =
            itemView.findViewById(R.id.checkbox_item_stacker_complete)

        val unityIdentifier: FrameLayout =
            itemView.findViewById(R.id.stall_unity_identifier_item_stack_complete)

        private val layoutCard: CardView = itemView.findViewById(R.id.stocker_order_stall_card)

        val vehicle_title: TextView = itemView.findViewById(R.id.vehicle_id_item_stack_complete)
        val docaTitle: TextView = itemView.findViewById(R.id.order_text_title_item_stack_complete)
        private val layerTitle: TextView = itemView.findViewById(R.id.layer_text_title_item_stack_complete)

        val returned: LinearLayout = itemView.findViewById(R.id.returned_item_stack_complete)
        private val viewComplete: CardView = itemView.findViewById(R.id.card_item_stack_complete)
        val layoutHeader: LinearLayoutCompat = itemView.findViewById(R.id.constraintLayout)

        /**
         * Container of the complete card. Only one of it and cardNormal is visible at a time.
         */
        val cardComplete: ConstraintLayout = itemView.findViewById(R.id.layout_card_complete)

        /**
         * Dispatch depends only on pallet_type. That field must be non-null, and the comparison
         * uses its uppercased value against the complete-pallet resource text.
         */
        fun bindView(stocker: Order, index: Int) {

            if (stocker.pallet_type!!.uppercase().contains(parent.resources.getString(R.string.pallet_type_complete))) {
                buildCardComplete(this, stocker, index, parent.context)
            } else {
                buildCard(this, stocker, index, parent.context)
            }
        }
    }

    /**
     * Returns the box label when boxes_quantity is set and the unity label otherwise. It adds "s"
     * when either quantity exceeds 1. For example, boxes 1 and unity 5 still gives the box label
     * plus "s". Boxes null and unity 1 gives the singular unity label.
     */
    private fun getUnityFromOrder(stocker: Order, context: Context): String {

        val boxQuantity = stocker.boxes_quantity ?: 0
        val unityQuantity = stocker.unity_quantity ?: 0

        var unity = stocker.boxes_quantity?.let {
            return@let context.resources.getString(R.string.common_box)
        }?: context.resources.getString(R.string.unity)

        if (boxQuantity > 1 || unityQuantity > 1) {
            unity += "s"
        }

        return unity
    }

    /* Seta a lista na RecycleView e atualiza */
    fun setList(boxes: MutableList<Order>, dock: String?) {

        // Puts orders whose pallet type contains the complete text or whose step contains the
        // stacking text ahead of the others, because compareTo is called on t1's flag and true
        // sorts after false. Both arguments are uppercased before the test, so case does not
        // affect the match.
        Collections.sort(boxes, Comparator<Order> { order, t1 ->

            val orderCompleteOrStacking:Boolean = order!!.pallet_type != null && order!!.order_step != null &&  ( order!!.pallet_type!!.uppercase().contains("COMPLETO") || order!!.order_step!!.uppercase().contains("EMPILHAMENTO") )

            val t1CompleteOrStacking:Boolean = t1!!.pallet_type != null && t1!!.order_step != null && ( t1!!.pallet_type!!.uppercase().contains("COMPLETO") || t1!!.order_step!!.uppercase().contains("EMPILHAMENTO") )

            (t1CompleteOrStacking).compareTo(orderCompleteOrStacking)
        })

        // Collections.sort is stable, so after this second pass the unloaded orders come first.
        // Inside each group, the complete or stacking orders from the first pass stay ahead. Null
        // loaded flags are written back as false on the Order objects themselves.
        Collections.sort(boxes, Comparator<Order> { obj, obj1 ->
            if (obj!!.loaded == null)
                obj!!.loaded = false
            if (obj1!!.loaded == null)
                obj1!!.loaded = false
            (obj!!.loaded)!!.compareTo(obj1!!.loaded!!)
        })


        // The sorted list passed in by the caller is stored and sorted in place, not copied.
        orderList = boxes
        this.dock = dock
        notifyDataSetChanged()
    }

    /**
     * Zero until setList provides a list.
     */
    override fun getItemCount(): Int {
        return orderList?.size ?: 0
    }
}
