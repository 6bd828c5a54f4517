/*
 * Shows a list of quarantined products, each row with its name, quantity, a unit label, an accept
 * checkbox tinted with the app's primary color and panels for the reported errors. The adapter
 * holds a product list that setReject swaps out before redrawing a single row. Each row sends
 * accept taps to the contract view with its bound position and the toggled state. mIsReturned is
 * fixed at construction and shows or hides the returned-checkbox frame on every row.
 */
package br.com.galtedor.ui.assembler.assemblerQuarantine.adapters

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
import br.com.galtedor.ext.gone
import br.com.galtedor.ext.visible
import br.com.galtedor.models.Product
import br.com.galtedor.ui.assembler.assemblerQuarantine.AssemblerQuarantineContract
import br.com.galtedor.utils.ApplicationSingleton
import br.com.galtedor.utils.setUnityStyle
import kotlinx.android.synthetic.main.item_list_check_assembler_quarantine.view.*

class AssemblerQuarantineAdapter(
    productList: MutableList<Product>,
    private val mIsReturned: Boolean,
    val view: AssemblerQuarantineContract.View
) :
    RecyclerView.Adapter<AssemblerQuarantineAdapter.ValidateProductViewHolder>() {
    // Held by reference, so changes the caller makes to the same list appear on the next bind.
    private var mProductList: MutableList<Product> = productList

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ValidateProductViewHolder {
        return ValidateProductViewHolder(parent)
    }

    // The id equals the position, so ids shift when items are inserted or removed.
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    // Each position gets its own view type, so RecyclerView only reuses a holder for the position
    // it was created for.
    override fun getItemViewType(position: Int): Int {
        return position
    }

    override fun onBindViewHolder(holder: ValidateProductViewHolder, position: Int) {
        holder.bindView(mProductList[position], position)
    }

    override fun getItemCount(): Int = mProductList.size

    // Only the given position is redrawn; other rows keep their old binding until RecyclerView
    // binds them again.
    fun setReject(productList: MutableList<Product>, position: Int) {
        mProductList = productList
        notifyItemChanged(position)
    }

    // A null box counts as a box. With box true and quantity 3 the result is the box string plus
    // the box suffix; with quantity 1 it is the box string alone. A null quantity throws on the !!
    // check.
    private fun getUnityFromProduct(product: Product, context: Context): String {
        var box = product.box ?: true
        var text = if (box) {
            context.resources.getString(R.string.box)
        } else {
            context.resources.getString(R.string.unity)
        }
        text += if (product.quantity!! > 1) {
            if (box) {
                context.resources.getString(R.string.sufix_box)
            } else {
                context.resources.getString(R.string.sufix_unity)
            }
        } else ""
        return text
    }

    // The holder inflates its own row layout and keeps the parent so later binds can read strings
    // and context from it.
    inner class ValidateProductViewHolder(private val parent: ViewGroup) :
        RecyclerView.ViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_list_check_assembler_quarantine, parent, false)
        ) {

        private val name: TextView = itemView.list_products_check_name
        private val quantity: TextView = itemView.list_products_check_quantity
        private val quantityLabel: TextView = itemView.list_products_check_quantity_label
        private val reject: CheckBox = itemView.list_products_check_checkbox_reject
        private val accept: CheckBox = itemView.list_products_check_checkbox_accept
        private val allRejects: LinearLayout = itemView.ll_list_products_check_rejects
        private val leftOver: LinearLayout = itemView.ll_leftover
        private val leftOverType: TextView = itemView.tv_leftover_type
        private val leftOverQuantity: TextView = itemView.tv_leftover_quantity
        private val inversion: LinearLayout = itemView.ll_inversion
        private val inversionType: TextView = itemView.tv_inversion_type
        private val inversionQuantity: TextView = itemView.tv_inversion_quantity
        private val damaged: LinearLayout = itemView.ll_damage
        private val damagedType: TextView = itemView.tv_damage_type
        private val damagedQuantity: TextView = itemView.tv_damage_quantity
        private val notFoundTitle: TextView = itemView.textViewAssemblerQuarantineNotFoundTitle
        private val flCbReturned: FrameLayout = itemView.fl_cb_returned

        fun bindView(product: Product, position: Int) {

            // Only error type id 5 shows the not-found title.
            if (product.error_type_id == 5) {
                notFoundTitle.visible()
            } else {
                notFoundTitle.gone()
            }
            // A null check counts as not accepted, and the accept box is drawn from its activated
            // state, not its checked state.
            val accepted = product.check ?: false
            accept.isActivated = accepted
            if (mIsReturned) {
                flCbReturned.visibility = View.VISIBLE
            } else {
                flCbReturned.visibility = View.GONE
            }
            name.text = product.product
            quantity.text = product.quantity.toString()
            quantityLabel.text = getUnityFromProduct(product, parent.context)
            // The style flag is true only when box is explicitly false, so a null box is styled as
            // a box, matching the label text.
            quantityLabel.setUnityStyle(if (product.box == false) true else false)
            // Once accepted the box stops taking taps, so an accept cannot be undone from the row.
            accept.isClickable = !accept.isActivated
            // parseColor throws IllegalArgumentException if colorPrimary is not a valid color
            // string, on either branch.
            if (Build.VERSION.SDK_INT < 21) {
                CompoundButtonCompat.setButtonTintList(
                    accept, ColorStateList.valueOf(
                        Color.parseColor(
                            ApplicationSingleton.colorPrimary
                        )
                    )
                )
            } else {
                accept.buttonTintList = ColorStateList.valueOf(
                    Color.parseColor(
                        ApplicationSingleton.colorPrimary
                    )
                )
            }
            // The position is captured at bind time and the sent state is the inverse of the
            // activated state at the moment of the tap.
            accept.setOnClickListener {
                view.onItemCheckedAccept(position, !it.isActivated)
            }

            // IF NEED VALIDATE REJECTS
            val errors = product.errors
            if (!errors.isNullOrEmpty()) {
                // All three panels are hidden first so a row that is bound again does not keep a
                // panel from an earlier product.
                allRejects.visibility = View.VISIBLE
                leftOver.visibility = View.GONE
                inversion.visibility = View.GONE
                damaged.visibility = View.GONE

                // One error can open several panels, and when several errors match the same panel
                // the last one's text and quantity win.
                for (i in errors) {
                    // The error text is uppercased before the contains checks; a null error throws
                    // here.
                    val errorUpper = i.error!!.toUpperCase()
                    // LEFT OVER =================================================================
                    if (errorUpper.contains(parent.resources.getString(R.string.error_type_exceding)) ||
                        errorUpper.contains(parent.resources.getString(R.string.error_type_missing))
                    ) {
                        leftOver.visibility = View.VISIBLE
                        leftOverType.text = i.error.toString() + ": "
                        leftOverQuantity.text = i.quantity.toString()
                    }
                    // INVERSION =================================================================
                    if (errorUpper.contains(parent.resources.getString(R.string.error_type_inversion)) ||
                        errorUpper.contains("INVERSAO")
                    ) {
                        inversion.visibility = View.VISIBLE
                        inversionType.text = i.error.toString() + ": "
                        inversionQuantity.text = i.quantity.toString()
                    }
                    // DAMAGED ===================================================================
                    if (errorUpper.contains(parent.resources.getString(R.string.error_type_damaged))) {
                        damaged.visibility = View.VISIBLE
                        damagedType.text = i.error.toString() + ": "
                        damagedQuantity.text = i.quantity.toString()
                    }

                }
            } else {
                allRejects.visibility = View.GONE
            }
            // Reject is only cleared when the product is accepted; otherwise its activated state
            // is left as the row had it.
            if (accepted) {
                reject.isActivated = !accepted
            }
        }

    }

}
