/*
 * Binds each product of a checking list to a row showing its image, name, and total quantity with
 * a box or unit word. The row also shows where the product sits (quarantine, container or layer),
 * plus either a refuse button or an approve button beside a spinner of its errors. The quarantine
 * and container flags and the list of refusals are held by the adapter and shared by every row.
 * Taps go to the contract view: refuse opens its dialog, while approve drops the product's
 * refusals and reports the remaining list through showButton. fillList swaps in new data and
 * leaves redrawing to the view through notifyDataChangedStallAdapter.
 */
package br.com.galtedor.ui.checker.checkerProduct.adapters

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import br.com.galtedor.R
import br.com.galtedor.ext.gone
import br.com.galtedor.ext.invisible
import br.com.galtedor.ext.visible
import br.com.galtedor.models.Product
import br.com.galtedor.models.RefuseProductModel
import br.com.galtedor.ui.checker.checkerProduct.CheckerProductContract
import br.com.galtedor.ui.common.adapters.SpinnerAdapter
import br.com.galtedor.utils.setUnityStyle

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

/**
 * productsErrors holds the refusals recorded so far, matched to products by
 * sorted_order_product_id. isInQuarantine and isAContainer choose which place section every row
 * shows.
 */
class CheckerApproveInListAdapter(
    private var productList: List<Product>,
    private var productsErrors: List<RefuseProductModel>,
    private var view: CheckerProductContract.View,
    private var isInQuarantine: Boolean,
    private var isAContainer: Boolean
) :
    RecyclerView.Adapter<CheckerApproveInListAdapter.StallProductViewHolder>() {

    /**
     * Format of one spinner line: the error text, then the quantity, e.g. an error "Broken" with
     * quantity 2 gives "Broken | Qt: 2".
     */
    private val ERROR_LABEL = "%s | Qt: %s"

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StallProductViewHolder {
        return StallProductViewHolder(parent)
    }

    /**
     * The position is passed along so a refuse tap can tell the view which row it came from.
     */
    override fun onBindViewHolder(holder: StallProductViewHolder, position: Int) {
        holder.bindView(
            productList[position],
            position
        )
    }

    /**
     * Keeps every refusal whose sorted_order_product_id, converted with toLong, differs from the
     * product id. With ids 7, 9, 7 and product id 7, only the entry for 9 stays. A null id throws
     * on the !!. The filtered list replaces productsErrors, and a mutable copy is handed to
     * view.showButton.
     */
    fun removeProductRefuse(product: Product) {
        val products = mutableListOf<RefuseProductModel>()
        productsErrors.map {
            if (it.sorted_order_product_id!!.toLong() != product.id) {
                products.add(it)
            }
        }
        this.productsErrors = products.toList()
        view.showButton(productsErrors.toMutableList())
    }

    /**
     * Turns product.errors into spinner labels using ERROR_LABEL. A null or empty error list
     * yields an empty result, which bindView treats the same as having no errors.
     */
    private fun getListErros(product: Product): MutableList<String> {
        val errorList = mutableListOf<String>()
        product.errors?.let { errors ->
            errors.takeIf {
                it.isNotEmpty()
            }?.run {
                errors.map {
                    val quantity = it.quantity.toString()
                    errorList.add(String.format(ERROR_LABEL, it.error, quantity))
                }
            }
        }
        return errorList
    }

    /**
     * With at least one label, appends an empty string and selects it, so the spinner first shows
     * a blank entry; e.g. two errors give three items with index 2 selected. This adds to the
     * caller's list. With no labels, the spinner keeps whatever adapter it already had.
     */
    private fun setProductErrorAtSpinner(
        spinner: Spinner,
        errorList: MutableList<String>,
        context: Context
    ) {
        if (errorList.size > 0) {
            errorList.add("")
            val spinnerAdapter: ArrayAdapter<String> = SpinnerAdapter(
                context,
                android.R.layout.simple_spinner_dropdown_item,
                errorList
            )
            spinnerAdapter.setDropDownViewResource(R.layout.galtedor_spinner_item)
            spinner.adapter = spinnerAdapter
            spinner.setSelection(errorList.size - 1)
        }
    }

    /**
     * A null box counts as a box. The plural suffix is added only when quantity is above 1, so 3
     * boxes give box plus sufix_box, while 0 or 1 give the bare word. A null quantity throws on
     * the !!.
     */
    private fun getUnityFromProduct(
        product: Product,
        context: Context
    ): String {

        val isBox = product.box ?: true

        val unity: String
        val sufix: String
        if (isBox) {
            unity = context.resources.getString(R.string.box)
            sufix = context.resources.getString(R.string.sufix_box)
        } else {
            unity = context.resources.getString(R.string.unity)
            sufix = context.resources.getString(R.string.sufix_unity)
        }

        return if (product.quantity!! > 1) unity + sufix else unity
    }

    override fun getItemCount(): Int {
        return productList.size
    }

    /**
     * Replaces all row data and both flags together. The adapter does not notify RecyclerView
     * itself; it asks the view to do so through notifyDataChangedStallAdapter.
     */
    fun fillList(
        isInQuarantine: Boolean,
        isAContainer: Boolean,
        products: List<Product>,
        productsErrors: List<RefuseProductModel>
    ) {
        this.productList = products
        this.productsErrors = productsErrors
        this.isInQuarantine = isInQuarantine
        this.isAContainer = isAContainer
        view.notifyDataChangedStallAdapter()
    }

    /**
     * Inflates one row and looks up its views once. The parent is kept for its context and
     * resources during binding.
     */
    inner class StallProductViewHolder(private val parent: ViewGroup) :
        RecyclerView.ViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.view_list_product_checker_approve_bay,
                parent,
                false
            )
        ) {

        private val approveContainer =
            itemView.findViewById<LinearLayout>(R.id.linearLayoutListProductCheckerApproveContainerApprove)
        private val layerContainer =
            itemView.findViewById<LinearLayout>(R.id.linearLayoutListProductCheckerApproveContainerLayer)
        private val notFoundContainer =
            itemView.findViewById<LinearLayout>(R.id.linearLayoutListProductCheckerApproveContainerNotFoundTitle)

        private val layer = itemView.findViewById<LinearLayout>(R.id.stall_layer_layout)
        private val container = itemView.findViewById<LinearLayout>(R.id.stall_container_layout)
        private val quarentine = itemView.findViewById<LinearLayout>(R.id.stall_quarentine_layout)

        private val productImage = itemView.findViewById<ImageView>(R.id.product_image)
        private val productName = itemView.findViewById<TextView>(R.id.product_name)

        private val productBoxesLabel = itemView.findViewById<TextView>(R.id.product_boxes_label)
        private val productBoxes = itemView.findViewById<TextView>(R.id.product_boxes)

        private val productLayer = itemView.findViewById<TextView>(R.id.product_layer)
        private val refuseCheckbox = itemView.findViewById<Button>(R.id.refuse_checkbox)
        private val approveCheckbox = itemView.findViewById<Button>(R.id.approve_checkbox)

        private val spinnerContainer = itemView.findViewById<FrameLayout>(R.id.spinner_container)
        private val spinner = itemView.findViewById<Spinner>(R.id.spinner)

        private val unityIdentifier = itemView.findViewById<FrameLayout>(R.id.stall_unity_identifier)

        fun bindView(product: Product, position: Int) {

            // Not-found products hide the approve and layer sections and show only the not-found
            // title. Both branches set all three sections, so a recycled row never keeps the
            // previous product's state.
            if (product.isNotFound) {
                approveContainer.visibility = View.GONE
                layerContainer.visibility = View.GONE
                notFoundContainer.visibility = View.VISIBLE
            } else {
                approveContainer.visibility = View.VISIBLE
                layerContainer.visibility = View.VISIBLE
                notFoundContainer.visibility = View.GONE
            }

            val imagem = product.image
            val requestOptions = RequestOptions()

            // The placeholder is shown while the image loads and also when loading fails.
            // dontAnimate turns off Glide's transition into the loaded image.
            requestOptions.placeholder(R.drawable.placeholder)
            requestOptions.error(R.drawable.placeholder)
            requestOptions.dontAnimate()

            Glide.with(itemView.context)
                .load(imagem)
                .apply(requestOptions)
                .into(productImage)

            productName.text = product.product
            productBoxesLabel.text = "Total ${getUnityFromProduct(product, parent.context)}"
            // Only an explicit false box gets the unit style, matching the null-as-box default
            // used below. Units also get white text and the visible unit marker; boxes get dark
            // grey text.
            productBoxesLabel.setUnityStyle(product.box == false)
            val isBox = product.box ?: true
            productBoxesLabel.setTextColor(
                if (isBox) ContextCompat.getColor(
                    parent.context,
                    R.color.gray_dark
                ) else ContextCompat.getColor(parent.context, R.color.white)
            )
            unityIdentifier.visibility = if (isBox) View.GONE else View.VISIBLE
            productBoxes.text = product.quantity.toString()

            // Quarantine takes precedence over both container and layer. For a layer, the number
            // gets an ordinal mark, e.g. layer 2 shows "2ª".
            if (isInQuarantine) {
                quarentine.visible()
                container.gone()
                layer.gone()
            } else {
                quarentine.gone()
                if (isAContainer) {
                    container.visible()
                    layer.gone()
                } else {
                    container.gone()
                    layer.visible()
                    productLayer.text = "${product.layer}ª"
                }
            }

            // Errors are listed only when check is exactly false. A null or true check leaves
            // productErrors null, which gives the refuse-button state.
            val productErrors: MutableList<String>? =
                if (product.check == false) getListErros(product) else null

            // One oval in colorPrimary serves as the background of whichever of the two buttons is
            // shown.
            val drawableDisabled = GradientDrawable()
            drawableDisabled.setColor(parent.resources.getColor(R.color.colorPrimary))
            drawableDisabled.shape = GradientDrawable.OVAL

            // With errors, the approve button and the rounded dark spinner take the place of the
            // refuse button.
            if (productErrors != null && productErrors.size > 0) {
                approveCheckbox.visibility = View.VISIBLE
                approveCheckbox.background = drawableDisabled
                refuseCheckbox.visibility = View.GONE
                spinnerContainer.visible()
                val spinnerContainerBackground = GradientDrawable()
                spinnerContainerBackground.cornerRadius = 30f
                spinnerContainerBackground.setColor(parent.resources.getColor(R.color.primary_dark))
                spinnerContainer.background = spinnerContainerBackground
                spinner.visible()
                setProductErrorAtSpinner(
                    spinner, productErrors,
                    parent.context
                )
            } else {
                approveCheckbox.visibility = View.GONE
                refuseCheckbox.visibility = View.VISIBLE
                refuseCheckbox.background = drawableDisabled
                // Uses invisible rather than gone, so the spinner's space stays reserved in the
                // row.
                spinnerContainer.invisible()
                spinner.invisible()
            }

            // Listeners are set again on every bind, replacing those left by the row's previous
            // product. The position captured is the one at bind time.
            refuseCheckbox.setOnClickListener {
                this@CheckerApproveInListAdapter.view.showDialogRefuse(product, true, position)
            }

            // Approving clears check_ok, hides the spinner, drops the product's refusals and swaps
            // back to the refuse button. All of this is done directly on this row's views, without
            // a rebind.
            approveCheckbox.setOnClickListener {
                refuseCheckbox.isActivated = false
                product.check_ok = null
                spinnerContainer.invisible()
                removeProductRefuse(product)

                approveCheckbox.gone()
                refuseCheckbox.visible()
            }
        }
    }
}
