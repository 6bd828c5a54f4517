/*
 * Shows products in a RecyclerView so each one can be checked, with a row per product giving its
 * name, quantity, unit label, accept and reject checkboxes and any recorded errors. The adapter
 * owns the product list and each view holder binds one product. Accept or reject taps go to the
 * contract view, which decides the outcome. Clearing an accept is handled locally through update,
 * which redraws the row and asks the view to show the finish button. The checkboxes' activated
 * state, not their checked state, mirrors product.check: null activates neither, true activates
 * accept and false activates reject.
 */
package br.com.galtedor.ui.checker.checkerProduct.adapters

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.widget.CompoundButtonCompat
import androidx.recyclerview.widget.RecyclerView

import br.com.galtedor.R
import br.com.galtedor.models.Product
import br.com.galtedor.ui.checker.checkerProduct.CheckerProductContract
import br.com.galtedor.utils.ApplicationSingleton
import br.com.galtedor.utils.setUnityStyle

import java.util.Locale

class CheckerProductContainerTypeAdapter(
    private var products: MutableList<Product>,
    private val view: CheckerProductContract.View

) : RecyclerView.Adapter<CheckerProductContainerTypeAdapter.CheckerProductContainerTypeViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        CheckerProductContainerTypeViewHolder(parent)

    override fun getItemCount(): Int {
        return products.size
    }

    /**
     * Stores the caller's list reference as is and redraws every row, so the adapter and the
     * caller share the same list afterwards.
     */
    fun updateList(newProducts: MutableList<Product>) {
        this.products = newProducts
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: CheckerProductContainerTypeViewHolder, position: Int) {
        holder.bindView(products[position], position)
    }

    /**
     * Returns the adapter's own mutable list behind a read-only type, so check values changed by
     * row taps are visible to the caller.
     */
    fun getList(): List<Product> {
        return products
    }

    /**
     * Redraws one row, then tells the view to show the finish-container button; called after an
     * accepted product's check is cleared.
     */
    fun update(position: Int) {
        notifyItemChanged(position)
        view.showButtonFinishContainer()
    }

    /**
     * Picks the box strings when product.box is true or null and the unit strings only when it is
     * false, then appends the suffix for quantities above 1. For example, quantity 3 with box null
     * gives box plus sufix_box, and quantity 1 gives box alone. The quantity!! throws if quantity
     * is null.
     */
    private fun getUnityFromProduct(product: Product, context: Context): String {
        var unity: String
        var sufix: String
        val isBox = product.box ?: true
        if (isBox) {
            unity = context.resources.getString(R.string.box)
            sufix = context.resources.getString(R.string.sufix_box)
        } else {
            unity = context.resources.getString(R.string.unity)
            sufix = context.resources.getString(R.string.sufix_unity)
        }

        return if (product.quantity!! > 1) {
            unity+sufix
        } else {
            unity
        }
    }

    /**
     * Inflates one row per holder and keeps parent so bindView can reach its context and
     * resources.
     */
    inner class CheckerProductContainerTypeViewHolder(private val parent: ViewGroup) : RecyclerView.ViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.item_list_check_assembler_quarantine, parent, false)) {


        private var notFoundTitleTopCard: TextView =
            itemView.findViewById(R.id.textViewAssemblerQuarantineNotFoundTitle)
        private var notFoundTitleContent: TextView =
            itemView.findViewById(R.id.textViewCheckerNotFoundTitle)

        private var productName: TextView =
            itemView.findViewById(R.id.list_products_check_name)
        private var productQtdNumber: TextView =
            itemView.findViewById(R.id.list_products_check_quantity)

        private var productQtdLabel: TextView =
            itemView.findViewById(R.id.list_products_check_quantity_label)

        private var checkboxReject: CheckBox =
            itemView.findViewById(R.id.list_products_check_checkbox_reject)
        private var checkboxAccept: CheckBox =
            itemView.findViewById(R.id.list_products_check_checkbox_accept)
        private var allRejects: LinearLayout =
            itemView.findViewById(R.id.ll_list_products_check_rejects)
        private var leftOver: LinearLayout =
            itemView.findViewById(R.id.ll_leftover)
        private var leftOverType: TextView =
            itemView.findViewById(R.id.tv_leftover_type)
        private var leftOverQuantity: TextView =
            itemView.findViewById(R.id.tv_leftover_quantity)
        private var inversion: LinearLayout =
            itemView.findViewById(R.id.ll_inversion)
        private var inversionType: TextView =
            itemView.findViewById(R.id.tv_inversion_type)
        private var inversionQuantity: TextView =
            itemView.findViewById(R.id.tv_inversion_quantity)
        private var damaged: LinearLayout =
            itemView.findViewById(R.id.ll_damage)
        private var damagedType: TextView =
            itemView.findViewById(R.id.tv_damage_type)
        private var damagedQuantity: TextView =
            itemView.findViewById(R.id.tv_damage_quantity)
        private var flCbReturned: FrameLayout =
            itemView.findViewById(R.id.fl_cb_returned)
        private var frameLayoutContainerAccept: FrameLayout =
            itemView.findViewById(R.id.frameLayoutCheckerContainerAccept)


        /**
         * Sets every visibility explicitly on each bind because recycled holders keep the state
         * left by the product they showed before.
         */
        fun bindView(product: Product, position: Int) {

            // Not-found products show both not-found titles and hide the returned and accept
            // frames.
            if (product.isNotFound) {
                notFoundTitleTopCard.visibility = View.VISIBLE
                notFoundTitleContent.visibility = View.VISIBLE
                flCbReturned.visibility = View.GONE
                frameLayoutContainerAccept.visibility = View.GONE
            } else {
                notFoundTitleTopCard.visibility = View.GONE
                notFoundTitleContent.visibility = View.GONE
                flCbReturned.visibility = View.VISIBLE
                frameLayoutContainerAccept.visibility = View.VISIBLE
            }

            var isChecked = product.check ?: false

            productName.text = product.product
            productQtdNumber.text = product.quantity.toString()
            productQtdLabel.text = getUnityFromProduct(product, parent.context)
            // Passes true only when box is explicitly false, which matches the label choice above
            // where null counts as a box.
            productQtdLabel.setUnityStyle(product.box == false)
            // Below API 21 the tint goes through the compat helper, because buttonTintList needs
            // API 21. Color.parseColor throws if the stored primary colour string cannot be
            // parsed.
            if (Build.VERSION.SDK_INT < 21) {
                CompoundButtonCompat.setButtonTintList(checkboxAccept, ColorStateList.valueOf(Color.parseColor(ApplicationSingleton.colorPrimary)))
            } else {
                checkboxAccept.buttonTintList =  ColorStateList.valueOf(Color.parseColor(ApplicationSingleton.colorPrimary))
            }

            if (product.check == null){
                checkboxAccept.isActivated = false
                checkboxReject.isActivated = false
            }else{
                if(product.check as Boolean){
                    checkboxAccept.isActivated = true
                    checkboxReject.isActivated = false
                }else{
                    checkboxAccept.isActivated = false
                    checkboxReject.isActivated = true
                }
            }

            // Listeners are replaced on every bind, so position is the one from the latest bind of
            // this row. Tapping an active accept sets check to null and redraws locally. Otherwise
            // the view receives true as an approve request.
            checkboxAccept.setOnClickListener {
                if(checkboxAccept.isActivated){
                   product.check = null
                    update(position)
                }else{
                   view.checkboxApproveOrRefuse(product, position,true)
                }
            }

            // A tap on an already active reject does nothing, so this row offers no local way to
            // clear a rejection.
            checkboxReject.setOnClickListener {
                if (!checkboxReject.isActivated) {
                    view.checkboxApproveOrRefuse(product, position,false)
                }

            }

            // The three detail rows start hidden, and each error may reveal any of them by an
            // uppercase, default-locale contains match against the resource strings. Those strings
            // therefore only match if they are uppercase. When two errors match the same row, the
            // later one overwrites its text. The error!! throws if an error text is null.
            if (product.errors != null && product.errors!!.isNotEmpty()) {
                allRejects.visibility = View.VISIBLE
                leftOver.visibility = View.GONE
                inversion.visibility = View.GONE
                damaged.visibility = View.GONE
                for (errorProduct in product.errors!!) {
                    if (errorProduct.error!!.uppercase(Locale.getDefault()).contains(parent.resources.getString(R.string.error_type_exceding)) ||
                        errorProduct.error!!.uppercase(Locale.getDefault()).contains(parent.resources.getString(R.string.error_type_missing))) {
                        leftOver.visibility = View.VISIBLE
                        leftOverType.text = errorProduct.error + ": "
                        leftOverQuantity.text = errorProduct.quantity.toString()
                    }

                    if (errorProduct.error!!.uppercase(Locale.getDefault()).contains(parent.resources.getString(R.string.error_type_inversion)) ||
                        errorProduct.error!!.uppercase(Locale.getDefault()).contains("INVERSAO")) {
                        inversion.visibility = View.VISIBLE
                        inversionType.text = errorProduct.error + ": "
                        inversionQuantity.text = errorProduct.quantity.toString()
                    }

                    if (errorProduct.error!!.uppercase(Locale.getDefault()).contains(parent.resources.getString(R.string.error_type_damaged))) {
                        damaged.visibility = View.VISIBLE
                        damagedType.text = errorProduct.error + ": "
                        damagedQuantity.text = errorProduct.quantity.toString()
                    }
                }
            } else {
                // Only the outer container is hidden here; the detail rows keep their previous
                // visibility inside it.
                allRejects.visibility = View.GONE
            }

            // When check is true, reject is deactivated a second time, repeating what the
            // activation block above already set.
            if (isChecked) {
                checkboxReject.isActivated = !isChecked
            }

        }
    }
}
