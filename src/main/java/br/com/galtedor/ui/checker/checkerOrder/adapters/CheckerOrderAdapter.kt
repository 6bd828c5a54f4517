/*
 * Binds a list of orders to cards on a checker screen and decides for each card whether it can be
 * tapped, which worker name to show, and which status icon and colors apply. Card taps go to the
 * view contract, while the detail and history buttons call the presenter with the order, and with
 * the load for details. update replaces the list, moves conferencing orders to the front and
 * redraws every row. Whether a card is enabled depends on the current user's role from
 * ApplicationSingleton, compared against the order step, and a blind-conference flag limits the
 * detail button.
 */
package br.com.galtedor.ui.checker.checkerOrder.adapters

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import br.com.galtedor.R
import br.com.galtedor.ext.gone
import br.com.galtedor.ext.invisible
import br.com.galtedor.ext.visible
import br.com.galtedor.models.Load
import br.com.galtedor.models.Order
import br.com.galtedor.ui.checker.checkerOrder.CheckerOrderContract
import br.com.galtedor.utils.ApplicationSingleton
import br.com.galtedor.utils.OnSingleClickListener

import java.util.Collections

class CheckerOrderAdapter(
    private var orders: List<Order>,
    val mLoad: Load,
    val mView: CheckerOrderContract.View,
    val presenter: CheckerOrderContract.Presenter
) :
    RecyclerView.Adapter<CheckerOrderAdapter.OrderViewHolder>() {

    /**
     * When true, every card is enabled no matter its step; it is read only in bindView.
     */
    private var mIsAllVisible = false
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OrderViewHolder {
        return OrderViewHolder(parent)
    }

    override fun getItemCount(): Int {
        return orders.size
    }

    override fun onBindViewHolder(holder: OrderViewHolder, position: Int) {
        holder.bindView(orders[position])
    }

    /**
     * The parameter named gone takes a View visibility constant, either VISIBLE or GONE, and sets
     * it on the overlay layout; clickable sets both the clickable and enabled state of the card.
     */
    private fun changeVisibilityView(
        view: CardView,
        layout: LinearLayout,
        clickable: Boolean,
        gone: Int
    ) {
        view.isClickable = clickable
        view.isEnabled = clickable
        layout.visibility = gone
    }

    /**
     * orders is assigned before the sort, so the in-place sort also reorders what the adapter
     * shows; a null order_step on any order throws here because of the non-null assertion.
     */
    fun update(list: List<Order>, context: Context) {
        orders = list
        // Orders in conferencing step come first
        Collections.sort(list) { order, t1 ->
            (t1.order_step!!.uppercase()
                .contains(context.resources.getString(R.string.order_step_conferencing)))
                .compareTo(
                    (order.order_step!!.uppercase()
                        .contains(context.resources.getString(R.string.order_step_conferencing)))
                )
        }
        notifyDataSetChanged()
    }

    /**
     * Finds the user's role whose id equals ApplicationSingleton.roleId and returns true only when
     * the role name and the step match one of the three paired levels; with no user or no matching
     * role the result is false.
     */
    private fun checkConferenceStatus(s: String): Boolean {
        val role = ApplicationSingleton.user?.roles?.firstOrNull {
            it.id == ApplicationSingleton.roleId
        }

        var isValid = false
        if (null != role) {
            isValid = role.name.uppercase() == "CONFERENTE" && s == "CONFERÊNCIA"
                    || role.name.uppercase() == "CONFERENTE 2" && s == "CONFERÊNCIA 2"
                    || role.name.uppercase() == "CONFERENTE 3" && s == "CONFERÊNCIA 3"
        }
        return isValid
    }
    /**
     * It is an inner class so that bindView can read the adapter's view, presenter, load and
     * mIsAllVisible; the row layout is inflated once when the holder is built.
     */
    inner class OrderViewHolder(val parent: ViewGroup) :
        RecyclerView.ViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.checker_load_item_list, parent, false)
        ) {

        private val cardContainer: CardView =
            itemView.findViewById(R.id.item_stock_home_detail_card)
        private val token: TextView = itemView.findViewById(R.id.item_stock_home_detail_token)
        private val tokenTile: TextView =
            itemView.findViewById(R.id.item_stock_home_detail_token_title)
        private val order: TextView = itemView.findViewById(R.id.item_stock_home_detail_order)
        private val orderTitle: TextView =
            itemView.findViewById(R.id.item_stock_home_detail_order_title)
        private val status: TextView = itemView.findViewById(R.id.item_stock_home_detail_status)
        private val statusTitle: TextView =
            itemView.findViewById(R.id.item_stock_home_detail_status_title)
        /**
         * Shows the last assembler, the last forklift or a fallback message, depending on pallet
         * type and on the blocks below.
         */
        private val moutend: TextView = itemView.findViewById(R.id.item_stock_home_detail_mounted)
        private val type: TextView = itemView.findViewById(R.id.item_stock_home_detail_type)
        private val buttonDetail: ImageButton = itemView.findViewById(
            R.id.item_stock_home_detail_iv_detail
        )
        private val imageCheck: ImageView = itemView.findViewById(
            R.id.item_stock_home_detail_iv_check
        )

        private val layoutChecked: LinearLayout =
            itemView.findViewById(R.id.ll_order_checked)
        private val layoutToken: LinearLayout = itemView.findViewById(R.id.ll_token)
        private val mountedTitle: TextView =
            itemView.findViewById(R.id.item_stock_home_detail_mounted_title)
        private val linearBottom: LinearLayout = itemView.findViewById(R.id.ll_assembler)
        private val itemHistory: ImageButton =
            itemView.findViewById(R.id.item_history_list)


        /**
         * The steps run in sequence and later blocks overwrite earlier ones: the forklift name
         * replaces the assembler name, the initial step forces the card on with an error text, and
         * the progress block replaces the token, order, status and card access.
         */
        fun bindView(order: Order) {

            token.text = if (order.token.isNullOrEmpty()) parent.resources.getString(R.string.no_record_uppercase) else order.token
            this.order.text = order.code
            // This changes the Order object itself, so the default pallet type stays on the model
            // after this bind.
            if (order.pallet_type == null && order.pallets_percentage_complete != null){
                order.pallet_type = "COMPLETO"
            }
            type.text = order.pallet_type?.uppercase()
            status.text = order.order_step?.uppercase()
            // A null order_step is treated as "" here. The card is usable, with the overlay hidden,
            // for the current role's conference step, correction validation or vehicle release.
            // Any other step disables it.
            if (mIsAllVisible || order.order_step.orEmpty().uppercase().contains(parent.resources.getString(R.string.order_step_validation_of_correction)) || checkConferenceStatus(order.order_step.orEmpty().uppercase())
                || order.order_step.orEmpty().uppercase().contains(parent.resources.getString(R.string.order_step_liberation_of_vehicle))
            ) {
                // The card is enabled and the checked overlay is hidden.
                changeVisibilityView(cardContainer, layoutChecked, true, View.GONE)
            } else {
                // The card is disabled and the overlay is shown on top of it.
                changeVisibilityView(cardContainer, layoutChecked, false, View.VISIBLE)
            }
            if (!order.assemblers.isNullOrEmpty()) {
                val assembler = order.assemblers!![order.assemblers!!.size - 1]
                moutend.text = assembler.name.uppercase()
            } else {
                val mountedMessage = parent.resources.getString(R.string.order_not_started)
                moutend.text = mountedMessage.uppercase()
            }
            // refused takes priority over checked, and a null value in either counts as false.
            if (order.refused == true) {
                imageCheck.visible()
                imageCheck.setImageResource(R.drawable.ic_denied)
                imageCheck.setColorFilter(parent.resources.getColor(R.color.gray_dark))
            } else if (order.checked == true) {
                imageCheck.visible()
                imageCheck.setImageResource(R.drawable.ic_check_red)
                imageCheck.setColorFilter(parent.resources.getColor(R.color.green_light_fixed))
            } else {
                imageCheck.invisible()
            }
            // Listeners are set again on every bind and replace the ones left from the previous
            // order.
            cardContainer.setOnClickListener(object : OnSingleClickListener() {
                override fun onSingleClick(view: View) {
                    mView.onItemClick(order)
                }
            })
            // A single oval drawable is shared as the background of both round buttons.
            val drawable = GradientDrawable()
            drawable.setColor(parent.resources.getColor(R.color.colorPrimary))
            drawable.shape = GradientDrawable.OVAL
            itemHistory.background = drawable
            buttonDetail.background = drawable
            linearBottom.setBackgroundColor(parent.resources.getColor(R.color.colorPrimary))
            buttonDetail.setOnClickListener(object : OnSingleClickListener() {
                override fun onSingleClick(view: View) {
                    // In blind conference the product list is blocked unless order.id is 0;
                    // otherwise the presenter loads the products for this load and order.
                    if (ApplicationSingleton.isBlindConference && order.id != 0) {
                            Toast.makeText(parent.context, parent.context.getString(R.string.checker_order_no_permission_to_see_list), Toast.LENGTH_LONG).show()
                      } else {
                        presenter.getOrderProducts(mLoad, order)
                     }
                }
            })
            itemHistory.setOnClickListener(object : OnSingleClickListener() {
                override fun onSingleClick(view: View) {
                    presenter.getOrderHistories(order.id)
                }
            })
            // A null pallet_type gives false, so the assembler layout is used.
            val isComplete =
                order.pallet_type?.uppercase()?.contains(parent.resources.getString(R.string.pallet_type_complete)) == true
            if (isComplete) {
                layoutToken.gone()
                mountedTitle.text = parent.resources.getString(R.string.stacker) + ": "
                if (!order.forklifts.isNullOrEmpty()) {
                    // The most recent entry, the last one in the list, is shown as the stacker.
                    val forklift = order.forklifts!![order.forklifts!!.size - 1]
                    moutend.text = forklift.name.uppercase()
                } else {
                    val unstackedMessage = parent.resources.getString(R.string.unstacked_order)
                    moutend.text = unstackedMessage.uppercase()
                }
            } else {
                layoutToken.visible()
                mountedTitle.text = parent.resources.getString(R.string.assembler) + ": "
            }

            // The same null-to-empty handling as the access check, done here for the step colors.
            val stepUppercase = if (order.order_step.isNullOrEmpty()) "" else order.order_step!!.uppercase()

            // In the initial step, white text is used on the primary color and the buttons, title,
            // overlay and token are hidden; the card is enabled again even if the access check
            // above disabled it.
            if (stepUppercase.contains(parent.resources.getString(R.string.order_step_initial))) {
                cardContainer.setBackgroundColor(ContextCompat.getColor(parent.context, R.color.colorPrimary))
                tokenTile.setTextColor(ContextCompat.getColor(parent.context,R.color.white))
                orderTitle.setTextColor(ContextCompat.getColor(parent.context,R.color.white))
                statusTitle.setTextColor(ContextCompat.getColor(parent.context,R.color.white))
                token.setTextColor(ContextCompat.getColor(parent.context,R.color.white))
                this.order.setTextColor(ContextCompat.getColor(parent.context,R.color.white))
                type.setTextColor(ContextCompat.getColor(parent.context,R.color.white))
                status.setTextColor(ContextCompat.getColor(parent.context,R.color.white))
                buttonDetail.invisible()
                itemHistory.invisible()
                mountedTitle.invisible()
                moutend.text = parent.context.resources.getString(R.string.data_error)
                layoutChecked.invisible()
                cardContainer.isClickable = true
                cardContainer.isEnabled = true
                layoutToken.invisible()
                moutend.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25f)
            }
        // This stops the holder from being recycled, so the text sizes, colors and visibilities
        // changed above are not carried over to other orders.
        setIsRecyclable(false);
        // When a pallet progress percentage is present, the card switches to progress mode: the
        // token shows the box quantity with pallets, the order field shows the percentage, and the
        // status shows the raw step without uppercasing.
        val isVisible = order.pallets_percentage_complete != null
        if (isVisible) {
            layoutToken.visible()
            tokenTile.text = parent.context.getString(R.string.quantity)
            token.text = order.quantity_box?.toString() + " " + parent.context.getString(R.string.pallets)
            orderTitle.text = "Progresso"
            this.order.text = order.pallets_percentage_complete
            status.text = order.order_step
            // This compares the strings exactly, so only the text "100.0%" enables the card and
            // hides the overlay; "99.5%" or "100%" leaves it disabled with the overlay visible.
            val isFinished =  "100.0%" == order.pallets_percentage_complete
            changeVisibilityView(cardContainer,layoutChecked, isFinished, if (isFinished) View.GONE else View.VISIBLE)
        }
        }
    }
}
