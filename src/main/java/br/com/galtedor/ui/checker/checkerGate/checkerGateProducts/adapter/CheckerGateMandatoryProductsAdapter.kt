/*
 * Shows a list of ProductNotFound rows, each with a photo, name, quantity field and a box/unit
 * switch, and lets the user add a row's product through the callback. onCreateViewHolder sets up
 * each holder once with its text watcher, colors and label, and onBindViewHolder then calls
 * bindView, which wires the listeners before it fills the fields. Before a switch change or an add
 * is accepted, the callback's verifyProductAlreadyIn is asked with a copy carrying the switch
 * state. onAddButtonClick receives such a copy. The whole list is replaced through updateProducts
 * and read back through mandatoryProducts.
 */
package br.com.galtedor.ui.checker.checkerGate.checkerGateProducts.adapter

import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import br.com.galtedor.R
import br.com.galtedor.ext.toast
import br.com.galtedor.ext.visible
import br.com.galtedor.models.ProductNotFound
import br.com.galtedor.ui.checker.base.adapter.ProductNotFoundLoadPagedAdapter.OnSelectProductClick
import br.com.galtedor.ui.checker.base.adapter.QuantityTextWatcher
import br.com.galtedor.utils.OnSingleClickListener

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

class CheckerGateMandatoryProductsAdapter(
    private var callback: OnSelectProductClick
) : RecyclerView.Adapter<CheckerGateMandatoryProductsAdapter.CheckerGateMandatoryProductsViewHolder>() {
    /**
     * Replaced only as a whole by updateProducts; mandatoryProducts returns this same list.
     */
    private var products: List<ProductNotFound> = emptyList()

    /**
     * The parent is kept so the holder can reach resources for colors and a context for toasts.
     */
    inner class CheckerGateMandatoryProductsViewHolder(val parent: ViewGroup) : RecyclerView.ViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.item_checker_select_product_not_found, parent, false)
    ) {
        private val productPhoto: ImageView = itemView.findViewById(R.id.imageViewSelectProductNotFoundProductPhoto)
        private val addButton: ImageButton = itemView.findViewById(R.id.buttonAddProductNotFound)
        // Public, and its tag holds the bound product after setupListener runs.
        val qtd: EditText = itemView.findViewById(R.id.editTextSelectProductNotFoundQtd)
        private val bottomBackground: ConstraintLayout =
            itemView.findViewById(R.id.constraintLayoutSelectProductNotFoundFoundContainer)
        private val productName: TextView = itemView.findViewById(R.id.textViewSelectProductNotFoundProductName)
        private val textViewMandatoryProduct: TextView = itemView.findViewById(R.id.textViewMandatoryProduct)
        val switch: SwitchCompat = itemView.findViewById(R.id.switchCheckerSelectProductNotFound)

        fun setupTextWatchers() {
            // Added only here, once per holder, so rebinding a recycled holder does not stack
            // watchers on the field.
            qtd.addTextChangedListener(QuantityTextWatcher(qtd))
        }

        fun setupCompanyColor() {
            // The bottom strip and the oval add button share the same primary color.
            this.bottomBackground.setBackgroundColor(parent.resources.getColor(R.color.colorPrimary))
            val shape = GradientDrawable()
            shape.setColor(parent.resources.getColor(R.color.colorPrimary))
            shape.shape = GradientDrawable.OVAL
            this.addButton.background = shape
        }

        fun updateInitialVisibility() {
            // Runs for every holder this adapter creates, and nothing here hides the label again.
            textViewMandatoryProduct.visible()
        }

        private fun setupListener(found: ProductNotFound, click: OnSelectProductClick) {
            this.qtd.tag = found
            // The previous listener is removed before the switch takes this product's type, so
            // binding does not report a change.
            this.switch.setOnCheckedChangeListener(null)
            this.switch.isChecked = found.isBoxType

            this.switch.setOnCheckedChangeListener { _, isChecked ->
                val alreadyInLocalList = click.verifyProductAlreadyIn(found.copy(isBoxType = isChecked))
                handleSwitchOnProductByAddButton(alreadyInLocalList, found, isChecked)
            }

            this.addButton.setOnClickListener(object : OnSingleClickListener() {
                override fun onSingleClick(view: View) {
                    // An empty field is rejected, and so is text that is not a plain integer, such
                    // as an overflowing value.
                    if (qtd.text.toString().isEmpty() || (qtd.text.toString().toIntOrNull() ?: -1) < 0) {
                        parent.context.toast("Insira a quantidade")
                    } else {
                        // If the product is already in the list in this unit, nothing happens and
                        // no toast is shown.
                        val alreadyInLocalList = click.verifyProductAlreadyIn(found.copy(isBoxType = switch.isChecked))
                        if (!alreadyInLocalList) {
                            // This marks the list item itself, so a later bind restores
                            // found.quantity into the field through setupFields.
                            found.isSelected = true
                            click.onAddButtonClick(found.copy(isBoxType = switch.isChecked))
                            parent.context.toast("Produto adicionado!")
                        }
                    }
                }
            })
        }

        // Accepts the new unit and clears the quantity, or else flips the switch back. The
        // listener is still attached, so the flip back runs the check again for the old unit. For
        // example, switching to box when box is already added reverts to unit, and if unit is not
        // yet added, found.isBoxType becomes false and the field is cleared.
        private fun handleSwitchOnProductByAddButton(alreadyInLocalList: Boolean, found: ProductNotFound, isChecked: Boolean) {
            if (!alreadyInLocalList) {
                found.isBoxType = isChecked
                qtd.setText("")
            } else {
                switch.isChecked = !isChecked
            }
        }

        private fun setupFields(found: ProductNotFound) {
            // A recycled holder may still show the previous row's quantity, so the field is
            // cleared before anything is restored.
            qtd.setText("")

            if (found.isSelected) {
                this.qtd.apply {
                    this.setText(found.quantity.toString())
                    // Puts the cursor after the restored number.
                    this.setSelection(found.quantity.toString().length)
                }
            }

            // The switch already holds this value from setupListener, so this does not fire the
            // listener during bind.
            this.switch.isChecked = found.isBoxType

            // The placeholder shows both while the image loads and when it fails; dontAnimate
            // skips the fade.
            Glide
                .with(itemView.context)
                .load(found.image)
                .apply(
                    RequestOptions()
                        .placeholder(R.drawable.placeholder)
                        .error(R.drawable.placeholder)
                        .dontAnimate()
                )
                .into(this.productPhoto)

            this.productName.text = found.name
        }

        fun bindView(product: ProductNotFound, action: OnSelectProductClick) {
            // setupListener must run first, because setupFields depends on the switch already
            // holding this product's type.
            setupListener(product, action)
            setupFields(product)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CheckerGateMandatoryProductsViewHolder {
        return CheckerGateMandatoryProductsViewHolder(parent).apply {
            this.setupTextWatchers()
            this.setupCompanyColor()
            this.updateInitialVisibility()
        }
    }

    override fun onBindViewHolder(holder: CheckerGateMandatoryProductsViewHolder, position: Int) {
        // Every row reports to the same callback given to the adapter.
        holder.bindView(products[position], callback)
    }

    override fun getItemCount(): Int = products.size

    /**
     * Each position gets its own view type, so a holder is reused only for the same position;
     * onCreateViewHolder ignores the type.
     */
    override fun getItemViewType(position: Int): Int = position

    fun hasProducts(): Boolean {
        return products.isNotEmpty()
    }

    fun updateProducts(data: List<ProductNotFound>) {
        this.products = data
        // Redraws all rows, without computing per-item changes.
        notifyDataSetChanged()
    }

    val mandatoryProducts: List<ProductNotFound>
        get() = this.products
}
