/*
 * Shows each product of an assembly list as a RecyclerView row with image, quantity, unit label,
 * an approve/refuse checkbox and, for products with errors, a spinner of error entries. Rows
 * compare each product against listErrors to rank refused items and to decide whether a refused
 * label stays visible. Checkbox taps update the product's check flag and report back through the
 * contract view, which is also asked to move on to the next row or to confirm through a dialog.
 * The returned flag switches the wording between the approved and mounted strings and locks rows
 * that were already approved.
 */
package br.com.galtedor.ui.assembler.assemblerProducts.adapters

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.widget.CompoundButtonCompat
import androidx.recyclerview.widget.RecyclerView

import br.com.galtedor.R
import br.com.galtedor.ext.gone
import br.com.galtedor.models.Product
import br.com.galtedor.ui.assembler.assemblerProducts.AssemblerProductsContract
import br.com.galtedor.ui.common.adapters.SpinnerAdapter
import br.com.galtedor.utils.ApplicationSingleton
import br.com.galtedor.utils.setUnityStyle

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

/**
 * The returned flag is forced with !! while binding, so it must be non-null before any row binds;
 * listErrors holds the refused products whose order sets the refusal count shown on each row.
 */
class AssemblerBoxesAdapter(
    private var mListProducts: List<Product>?,
    private var returned: Boolean?,
    private var view: AssemblerProductsContract.View,
    private var listErrors: List<Product>
) : RecyclerView.Adapter<AssemblerBoxesAdapter.AssemblerBoxesViewHolder>() {

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): AssemblerBoxesViewHolder {
        return AssemblerBoxesViewHolder(viewGroup)
    }

    override fun onBindViewHolder(holder: AssemblerBoxesViewHolder, i: Int) {
        // The list can be forced here because getItemCount reports zero rows while it is null.
        holder.bindView(mListProducts!![i], i)
    }

    /**
     * Builds a dialog that can only close through its two buttons; each button passes a different
     * flag to view.confirmationApproved before dismissing. z only swaps the title text.
     */
    fun showAlertDialog(z: Boolean, mContext: Context) {
        val alert: AlertDialog = AlertDialog.Builder(mContext).create()

        val inflater: LayoutInflater = LayoutInflater.from(mContext)
        val dialogView = inflater.inflate(R.layout.dialog_confirmation_text, null)
        alert.setView(dialogView)
        alert.setCancelable(false)

        val btnCancelar: Button = dialogView.findViewById(R.id.btn_cancel)
        val btnConfirmar: Button = dialogView.findViewById(R.id.btn_ok)
        btnConfirmar.setBackgroundColor(mContext.resources.getColor(R.color.colorPrimary))
        val title = dialogView.findViewById(R.id.title) as TextView
        val subtitle: TextView = dialogView.findViewById(R.id.subtitle)
        subtitle.gone()
        title.text = mContext.resources.getString(R.string.want_approve_product)
        if (z) {
            title.text = mContext.resources.getString(R.string.is_approved)
        }

        btnCancelar.setOnClickListener {
            view.confirmationApproved(true)
            alert.dismiss()
        }

        btnConfirmar.setOnClickListener {
            view.confirmationApproved(false)
            alert.dismiss()
        }
        alert.setCancelable(false)
        alert.show()

    }

    override fun getItemCount(): Int {
        return if (mListProducts != null) mListProducts!!.size else 0
    }

    /**
     * A null approved counts as refused. The label reads the refused string, or else the approved
     * string when returned is true and the mounted string when it is false.
     */
    fun approvedOrRefuse(
        approved: Boolean?, productId: Long, mContext: Context,
        tvCurrentProductApprovedState: TextView, vCurrentProductBackground: View
    ) {

        val approved = approved ?: false
        var approvedMessage = if (returned!!) mContext.resources.getString(R.string.approved)
        else mContext.resources.getString(R.string.mounted)
        tvCurrentProductApprovedState.isActivated = approved
        tvCurrentProductApprovedState.text =
            if (!approved) mContext.resources.getString(R.string.refused) else approvedMessage
        vCurrentProductBackground.visibility = View.VISIBLE
        tvCurrentProductApprovedState.visibility = View.VISIBLE

        // Green is chosen by a substring match on the label text, not on approved itself, so any
        // label containing the approved string turns green and every other label is black.
        if (tvCurrentProductApprovedState.text.toString()
                .contains(mContext.resources.getString(R.string.approved))
        ) {
            tvCurrentProductApprovedState.setTextColor(
                ContextCompat.getColor(
                    mContext,
                    R.color.green
                )
            )
            setTextViewDrawableColor(tvCurrentProductApprovedState, R.color.green)
        } else {
            tvCurrentProductApprovedState.setTextColor(ContextCompat.getColor(mContext, R.color.black))
            setTextViewDrawableColor(tvCurrentProductApprovedState, R.color.black)
        }

        // A refused product whose id is not in listErrors has its label and background hidden, so
        // a refused state is only shown for products listed as errors.
        if (!approved && !isProductReturned(productId)) {
            vCurrentProductBackground.visibility = View.INVISIBLE
            tvCurrentProductApprovedState.visibility = View.INVISIBLE
        }
    }

    /**
     * Tints every non-null compound drawable (start, top, end, bottom); SRC_IN keeps each
     * drawable's shape and alpha but replaces its colours.
     */
    private fun setTextViewDrawableColor(textView: TextView, color: Int) {
        for (drawable in textView.compoundDrawables) {
            if (drawable != null) {
                drawable.colorFilter =
                    PorterDuffColorFilter(
                        ContextCompat.getColor(textView.context, color),
                        PorterDuff.Mode.SRC_IN
                    )
            }
        }
    }

    /**
     * Scans all of listErrors without stopping at the first match. An error product with a null id
     * throws here.
     */
    fun isProductReturned(productId: Long): Boolean {
        var found = false
        for (product in listErrors) {
            if (product.id!! == productId) {
                found = true
            }
        }
        return found
    }

    /**
     * Returns a 1-based rank in listErrors, for example 3 when the product matches the third
     * entry, and 0 when the product has no error or its id is not listed.
     */
    fun positionError(product: Product): Int {
        if (containsError(product)) {
            for (pos in listErrors.indices) {
                val p = listErrors[pos]
                if (p.id == product.id) {
                    return pos + 1
                }
            }
        }
        return 0
    }

    /**
     * True only when check is explicitly false and the product has at least one error entry; a
     * null check never counts as an error.
     */
    fun containsError(product: Product): Boolean =
        product.check != null && product.check == false && !product.errors.isNullOrEmpty()

    private fun getUnityFromProduct(product: Product, context: Context): String {
        // A null box is treated as a box, matching the setUnityStyle call in bindView.
        val isBox: Boolean = product.box ?: true
        var unity: String = if (isBox) context.resources.getString(R.string.box)
        else context.resources.getString(R.string.unity)
        var sufix = if (isBox) context.resources.getString(R.string.sufix_box) else context.resources.getString(R.string.sufix_unity)
        // A quantity of 2 or more gets the plural suffix, while 1 or less keeps the singular word.
        // A null quantity throws.
        if (product.quantity!! > 1) {
            unity = unity + sufix
        }
        return unity
    }

    val list: List<Product>? get() {
        return mListProducts
    }

    // Scrolls to the first refused product; returns whether one was found.
    fun scrollToRefusedItemIfExists(): Boolean {
        // Only the first entry of listErrors is looked up, by id. The result is false when the
        // list is null or no row has that id.
        if (listErrors.isNotEmpty()) {
            mListProducts?.let { products ->
                val refusedId = listErrors.first().id
                for (pos in products.indices) {
                    if (products[pos].id == refusedId) {
                        view.productCheckOk(pos)
                        return true
                    }
                }
            }
        }
        return false
    }

    /**
     * Uses the position as the stable id, so ids follow positions rather than products.
     */
    override fun getItemId(i: Int): Long {
        return i.toLong()
    }

    // One view type per position, so holders are never reused for another item.
    override fun getItemViewType(i: Int): Int {
        return i
    }

    /**
     * parent is kept so that binding can read resources and the context. The row is inflated with
     * attachToRoot false because RecyclerView attaches it itself.
     */
    inner class AssemblerBoxesViewHolder(private val parent: ViewGroup) :
        RecyclerView.ViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.activity_assembler_boxes_item,
                parent,
                false
            )
        ) {
        private val tvErrorCount: TextView =
            itemView.findViewById(R.id.tv_error_count_order_in_list)
        private val productBoxName: TextView = itemView.findViewById(R.id.list_products_box_name)
        private val imgProduct: ImageView = itemView.findViewById(R.id.image_view_assembler)
        private val currentProductBoxesQtd: TextView =
            itemView.findViewById(R.id.list_products_box_qtd)
        private val currentProductApprovedState: TextView =
            itemView.findViewById(R.id.view_approved_product_title_order_in_list)
        private val currentProductBackground: View =
            itemView.findViewById(R.id.view_approved_product_background_order_in_list)

        private val boxesQtdLabel: TextView = itemView.findViewById(R.id.list_products_box_qtd_label)

        private val boxSpinnerContainer: View = itemView.findViewById(R.id.spinner_box_container)
        private val refuseSpinner: Spinner = itemView.findViewById(R.id.spinner)

        private val checkbox: CheckBox = itemView.findViewById(R.id.list_products_box_checkbox)

        @SuppressLint("DefaultLocale")
        fun bindView(product: Product, i: Int) {
            // The counter is only touched when any errors exist. Example: a product ranked 2 among
            // 3 errors shows the refuse label, then 2, the out-of text and 3.
            if (listErrors.isNotEmpty()) {
                tvErrorCount.setTextColor(parent.resources.getColor(R.color.colorPrimary))
                tvErrorCount.visibility = View.VISIBLE
                val refuse = parent.resources.getString(R.string.refuse_uppercase_twoPoints)
                val outOf = parent.resources.getString(R.string.out_of)
                if (containsError(product)) {
                    tvErrorCount.text = "$refuse ${positionError(product)} $outOf ${listErrors.size}"
                } else {
                    tvErrorCount.visibility = View.GONE
                }
            }
            productBoxName.text = product.product
            Glide.with(itemView.context)
                .load(product.image)
                .apply(
                    RequestOptions()
                        .placeholder(R.drawable.placeholder)
                        .error(R.drawable.placeholder)
                        .dontAnimate())
                .into(imgProduct)
            currentProductBoxesQtd.text = product.quantity.toString()
            approvedOrRefuse(
                product.check,
                product.id!!.toLong(),
                parent.context,
                currentProductApprovedState,
                currentProductBackground
            )

            // Each error becomes one spinner entry of the form "error | Qt: quantity", and the
            // last entry is preselected. An error with a null message throws.
            if (product.errors != null && product.errors!!.size > 0) {
                val options: MutableList<String> = mutableListOf()
                product.errors!!.forEach {
                    options.add("${it.error!!} | Qt: ${it.quantity}")
                }
                boxSpinnerContainer.visibility = View.VISIBLE
                boxSpinnerContainer.setBackgroundColor(parent.resources.getColor(R.color.colorPrimary))
                val adapter = SpinnerAdapter(
                    parent.context,
                    android.R.layout.simple_spinner_dropdown_item,
                    options
                )
                adapter.setDropDownViewResource(R.layout.galtedor_spinner_item)
                refuseSpinner.adapter = adapter
                refuseSpinner.setSelection(product.errors!!.size - 1)
            } else {
                boxSpinnerContainer.visibility = View.GONE
            }

            boxesQtdLabel.text = getUnityFromProduct(product, parent.context)
            // The unit style flag is true only for an explicit box == false, so a null box is
            // styled as a box.
            boxesQtdLabel.setUnityStyle(product.box == false)

            val isChecked = product.check ?: false
            // isActivated, not the CheckBox's checked state, carries approval; the listener below
            // reads and flips it.
            checkbox.isActivated = isChecked
            // In returned mode a product with errors stays editable, while one without errors is
            // locked once approved; outside returned mode every row stays editable.
            if (returned!!) {
                if (containsError(product)) {
                    checkbox.isActivated = isChecked
                    checkbox.isClickable = true
                    checkbox.isEnabled = true
                } else {
                    checkbox.isActivated = isChecked
                    checkbox.isClickable = !isChecked
                    checkbox.isEnabled = !isChecked
                    if (isChecked) {
                        product.check = true
                    }
                }
            } else {
                checkbox.isClickable = true
                checkbox.isEnabled = true
            }

            // Below API 21 the tint goes through CompoundButtonCompat instead of buttonTintList.
            // parseColor throws if ApplicationSingleton.colorPrimary is not a valid colour string.
            if (Build.VERSION.SDK_INT < 21) {
                CompoundButtonCompat.setButtonTintList(
                    checkbox,
                    ColorStateList.valueOf(Color.parseColor(ApplicationSingleton.colorPrimary))
                )
            } else {
                checkbox.buttonTintList = ColorStateList.valueOf(
                    Color.parseColor(
                        ApplicationSingleton.colorPrimary
                    )
                )
            }
            checkbox.setOnClickListener {
                var approved: Boolean?
                if (it.isActivated) {
                    approved = false
                    it.isActivated = approved
                    currentProductApprovedState.visibility = View.INVISIBLE
                    currentProductBackground.visibility = View.INVISIBLE
                } else {
                    // Approval goes ahead at once when check is null or true or the product has no
                    // errors. A product with check false and errors instead opens the dialog and
                    // stays unactivated.
                    if (product.check == null || (product.check == true || (product.errors.isNullOrEmpty()))) {
                        approved = true
                        it.isActivated = approved
                        approvedOrRefuse(
                            approved,
                            product.id!!.toLong(),
                            parent.context,
                            currentProductApprovedState,
                            currentProductBackground)
                        // After an approval the view is asked to move to the next position, unless
                        // this is the last row.
                        if (i + 1 < mListProducts!!.size)
                            view.productCheckOk(i + 1)
                    } else {
                        showAlertDialog(true, parent.context)
                    }
                }
                // Runs on every branch, so the dialog branch also stores false before the view is
                // told which product and position changed.
                product.check = it.isActivated
                view.onItemChecked(product, i)
            }
        }
    }

}
