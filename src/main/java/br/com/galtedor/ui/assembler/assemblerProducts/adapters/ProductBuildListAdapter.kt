/*
 * Shows an order's products as a checklist in a RecyclerView, where the assembler approves each
 * row or reviews refusals. Each bind takes a Product and fills in its name, address, image,
 * quantity with unit label, an approved or refused badge, a spinner of refusal reasons and a
 * checkbox. It then writes check changes back into the Product and reports them to the contract
 * view through onItemChecked and productCheckOk. The shared listErrors list drives error numbering
 * ("refused n out of N"), decides whether a refused badge stays visible, and picks the first row
 * for scrollToRefusedItemIfExists. Products flagged isNotFound take a separate layout branch. The
 * two dialogs report the user's answer through clickPositiveButton and confirmationApproved.
 */
package br.com.galtedor.ui.assembler.assemblerProducts.adapters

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
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.widget.CompoundButtonCompat
import androidx.recyclerview.widget.RecyclerView

import br.com.galtedor.R
import br.com.galtedor.ext.gone
import br.com.galtedor.ext.invisible
import br.com.galtedor.ext.setupIconOnLeft
import br.com.galtedor.ext.visible
import br.com.galtedor.models.Order
import br.com.galtedor.models.Product
import br.com.galtedor.ui.assembler.assemblerProducts.AssemblerProductsContract
import br.com.galtedor.ui.base.BaseActivity
import br.com.galtedor.ui.common.adapters.SpinnerAdapter
import br.com.galtedor.utils.ApplicationSingleton
import br.com.galtedor.utils.setUnityStyle

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

import java.util.Locale

/**
 * Both returned and each product's id must be non-null by the time rows are bound, because binding
 * unwraps them with !!. A null mListProducts just yields an empty list. The order of listErrors
 * sets each refused product's number in "n out of N".
 */
class ProductBuildListAdapter(
    private var mListProducts: List<Product>?,
    private var returned: Boolean?,
    private var view: AssemblerProductsContract.View,
    private var listErrors: List<Product>,
    private var activity: BaseActivity,
    private var order: Order
) : RecyclerView.Adapter<ProductBuildListAdapter.MyViewHolder>() {

    private val ERROR_LABEL = "%s | Qtde: %s"
    private val INVERSION_TEXT = "Inversão de produto"
    private val DAMAGED_TEXT = "Avaria de produto"
    /**
     * Compared with order.pallet_type_id in getIn to choose the connecting word.
     */
    private val CONTAINER_ID = 5

    /**
     * The second parameter is really the view type, which equals the adapter position because
     * getItemViewType returns the position; it is not used.
     */
    override fun onCreateViewHolder(viewGroup: ViewGroup, position: Int):
            MyViewHolder = MyViewHolder(viewGroup)

    /**
     * Binding only happens while getItemCount is positive, and that is only possible when
     * mListProducts is non-null, so the !! holds here.
     */
    override fun onBindViewHolder(holder: MyViewHolder, position: Int) =
        holder.bindView(mListProducts!![position], position)

    /**
     * Returns the R.string.in text unless the pallet type id equals CONTAINER_ID. For example,
     * getIn(5, ctx) gives "no", while getIn(null, ctx) or getIn(3, ctx) gives the resource text.
     */
    fun getIn(integer: Int?, mContext: Context): String {
        var inSentence: String = mContext.resources.getString(R.string.`in`)
        if (integer != null) {
            if (integer == CONTAINER_ID) inSentence = "no"
        }
        return inSentence
    }

    /**
     * Shows the quantity and layer text of a later row with the same product. In normal mode, OK
     * calls the contract's clickPositiveButton and No just closes the dialog. In layer-pick mode,
     * the dialog has only an OK button that closes it without any callback. bindView passes
     * returned as dialogLayerPick.
     */
    fun alertDialogMoreProduct(
        quantity: String,
        layer: String,
        dialogLayerPick: Boolean,
        mContext: Context
    ) {
        val dialog = AlertDialog.Builder(mContext).create()
        val view = LayoutInflater.from(mContext).inflate(R.layout.dialog_confirmation_get_product_text, null)

        val mBoxes = view.findViewById<TextView>(R.id.boxes)
        val mPallet = view.findViewById<TextView>(R.id.pallet)
        val mCollect = view.findViewById<TextView>(R.id.text_collect)

        dialog.setView(view)
        dialog.setCancelable(false)

        mBoxes.text = quantity
        mPallet.text = layer
        val btnNo: View = view.findViewById(R.id.no)
        btnNo.setOnClickListener { dialog.dismiss() }
        val okBtn = view.findViewById<Button>(R.id.ok)
        val btnNoColor = mContext.resources.getColor(R.color.colorPrimary)
        okBtn.setBackgroundColor(btnNoColor)
        // Inside this lambda, this.view means the adapter's contract view, not the inflated dialog
        // view local that shares its name.
        okBtn.setOnClickListener { v ->
            when {
                dialogLayerPick -> {}
                else -> this.view.clickPositiveButton()
            }

            dialog.dismiss()
        }

        // In layer-pick mode, hiding No and the collect text leaves an information-only dialog.
        if (dialogLayerPick) {
            btnNo.gone()
            okBtn.text = mContext.resources.getString(R.string.ok_uppercase)
            mCollect.gone()
        }

        dialog.setCancelable(false)
        dialog.show()

    }

    //Description
    //booleano para abrir o dialog tanto para caixas que colocaram o no pallet como
    // para caixas que foram aprovadas pelo usuário como se fosse colocada no pallet
    fun showAlertDialog(isLP: Boolean, mContext: Context) {
        // Yes sends confirmationApproved(true) and No sends confirmationApproved(false); both then
        // dismiss the dialog. The isLP flag only swaps the title from want_approve_product to
        // is_approved. The success text is always hidden. show() returns at once, so callers get
        // the answer later, only through the contract callback.
        val dialog = AlertDialog.Builder(mContext).create()
        val view = LayoutInflater.from(mContext).inflate(R.layout.dialog_confirmation_product_build_list, null)

        dialog.setView(view)
        dialog.setCancelable(false)

        view.findViewById<Button>(R.id.yes).setOnClickListener { v ->
            this.view.confirmationApproved(true)
            dialog.dismiss()
        }

        val btnNo = view.findViewById<Button>(R.id.no)
        val btnNoColor = mContext.resources.getColor(R.color.colorPrimary)
        btnNo.setBackgroundColor(btnNoColor)
        btnNo.setOnClickListener { v ->
            this.view.confirmationApproved(false)
            dialog.dismiss()
        }
        val title = view.findViewById<TextView>(R.id.title)
        title.text = mContext.resources.getString(R.string.want_approve_product)
        val success = view.findViewById<TextView>(R.id.success)
        success.gone()
        if (isLP) {
            title.text = mContext.resources.getString(R.string.is_approved)
        }
        dialog.setCancelable(false)
        dialog.show()
    }

    /**
     * A null list counts as zero items, so no row is created or bound.
     */
    override fun getItemCount(): Int {
        return if (mListProducts != null) {
            mListProducts!!.size
        } else {
            0
        }
    }

    /**
     * texto que será exibido junto com o status
     */
    fun approvedOrRefuse(
        boolean: Boolean?,
        productId: Long,
        mContext: Context,
        tvCurrentProductApprovedState: TextView,
        vCurrentProductBackground: View
    ) {


        // A null state counts as refused. Approved rows read R.string.approved when returned is
        // true and R.string.mounted otherwise. The colour is picked by checking whether the
        // displayed text contains the R.string.approved text, not by the approved flag, so the
        // result depends on the resource texts. Both views are made VISIBLE first. The final check
        // hides them again when the row is refused and its id is not in listErrors. So a refused
        // badge only appears for products listed as errors.
        val approved = boolean ?: false
        val pendingApprovalText =
            if (returned!!)
                mContext.resources.getString(R.string.approved)
            else mContext.resources.getString(R.string.mounted)

        // The activated state lets the layout's state-based drawables follow the approval.
        tvCurrentProductApprovedState.isActivated = approved
        tvCurrentProductApprovedState.text =
            if (!approved)
                mContext.resources.getString(R.string.refused)
            else pendingApprovalText

        vCurrentProductBackground.visibility = View.VISIBLE
        tvCurrentProductApprovedState.visibility = View.VISIBLE
        //Setando as cores para o texto e icone
        if (tvCurrentProductApprovedState.text.toString()
                .contains(mContext.resources.getString(R.string.approved))
        ) {
            tvCurrentProductApprovedState.setTextColor(
                ContextCompat.getColor(mContext, R.color.green)
            )
            setTextViewDrawableColor(tvCurrentProductApprovedState, R.color.green)
        } else {
            tvCurrentProductApprovedState.setTextColor(
                ContextCompat.getColor(
                    mContext,
                    R.color.black
                )
            )
            setTextViewDrawableColor(tvCurrentProductApprovedState, R.color.black)
        }

        // Example: with approved false and product id 7, the badge stays visible only if
        // listErrors contains id 7.
        if (!approved && !isProductReturned(productId)) {
            vCurrentProductBackground.visibility = View.INVISIBLE;
            tvCurrentProductApprovedState.visibility = View.INVISIBLE;
        }
    }

    /**
     * Tints every non-null compound drawable (start, top, end, bottom) with SRC_IN, so each icon
     * keeps its shape but takes the colour. The color argument is a resource id that is resolved
     * against the TextView's context.
     */
    private fun setTextViewDrawableColor(textView: TextView, color: Int) {
        for (drawable in textView.compoundDrawables) {
            if (drawable != null) {
                drawable.colorFilter = PorterDuffColorFilter(
                    ContextCompat.getColor(textView.context, color),
                    PorterDuff.Mode.SRC_IN
                )
            }
        }
    }

    /**
     * Função responsável por verificar na lista de produto se contém o id {pID}
     * retorna true para contém e false para não contém.
     */
    fun isProductReturned(pID: Long): Boolean {
        // Scans the whole list without stopping early. Every entry in listErrors must have a
        // non-null id, or the !! throws. Duplicate ids still just give true.
        var isReturned = false
        for (product in listErrors) {
            if (product.id!! == pID)
                isReturned = true
        }
        return isReturned
    }

    //Description
    //Função responsável de informar a posicao de quantos erros um produto tem
    fun positionError(product: Product): Int {
        // Returns the 1-based index of the first listErrors entry with the same id, but only when
        // containsError holds; otherwise it returns 0. Example: with listErrors ids [7, 3, 9] and
        // a refused product with id 3 that has errors, the result is 2, shown as "2 out of 3".
        var position = 0
        if (containsError(product)) {
            for (i in listErrors.indices) {
                if (listErrors[i].id == product.id)
                    return i + 1
            }
            return position
        } else {
            return position
        }
    }

    //Description
    //Função responsável por verificar se o produto contém erros
    //Caso tenha erros retorna true para tem erros
    //Caso não tenha erros retorna false para não tem erros
    fun containsError(product: Product): Boolean {
        // True only when check is exactly false and errors has at least one entry. A null or true
        // check always gives false, whatever the errors.
        var contains = false
        if (product.check != null) {
            if (!product.check!!) {
                contains = !product.errors.isNullOrEmpty()
            }
        }
        return contains
    }

    private fun getUnityFromProduct(product: Product, context: Context): String {
        // A null box flag counts as box. The plural suffix is added only when quantity is above 1:
        // a box with quantity 3 gets box + sufix_box, while quantity 1 or 0 stays singular.
        // quantity must be non-null.
        val isProductBox: Boolean = product.box ?: true
        var unity: String
        var convertToPlural: String

        if (isProductBox) {
            unity = context.resources.getString(R.string.box)
            convertToPlural = context.resources.getString(R.string.sufix_box)
        } else {
            unity = context.resources.getString(R.string.unity)
            convertToPlural = context.resources.getString(R.string.sufix_unity)
        }
        unity = if (product.quantity!! > 1) {
            unity + convertToPlural
        } else unity

        return unity
    }

    /**
     * Exposes the same list reference the adapter binds from.
     */
    val list get() = mListProducts

    /*
          Função que scrola a lista para o primeiro item recusado,
          a partir dos erros da checkList
     */
    fun scrollToRefusedItemIfExists() : Boolean {
        // Uses only the first listErrors entry. It finds the first product with a matching id,
        // passes its index to productCheckOk and returns true. It returns false if listErrors is
        // empty, the list is null, or no id matches.
        if (listErrors.isEmpty()) return false

        mListProducts?.let { products ->
            for (i in products.indices) {
                if (products[i].id == listErrors.first().id) {
                    view.productCheckOk(i)
                    return true
                }
            }
        }

        return false
    }

    /*
    Função que scrola a lista para o item seguinte ao último LP
     */
    fun doLpScrollIfExists() {
        // Finds the last row whose layer_picker is true and passes the next index to
        // productCheckOk. Example: with layer-pick rows at 0 and 2, it calls productCheckOk(3).
        // With no layer-pick rows, it calls productCheckOk(0). With a null list, nothing is
        // called.
        var lastLpIndex = -1
        mListProducts?.let { products ->
            for (i in products.indices) {
                if (products[i].layer_picker != null && products[i].layer_picker!!) {
                    lastLpIndex = i
                }
            }
            //produto a seguir após o LP
            val nextIndex = if(lastLpIndex == -1) {
                0
            } else lastLpIndex + 1
            view.productCheckOk(nextIndex)
        }
    }

    /**
     * Ids are tied to positions, not products, so moving a product changes its id.
     */
    override fun getItemId(position: Int): Long = position.toLong()

    /**
     * Each position gets its own view type. RecyclerView only reuses a holder for rows of the same
     * view type, so a holder is never reused for a different position.
     */
    override fun getItemViewType(position: Int): Int = position

    /**
     * Inflates the row layout and looks up its views once. As an inner class, it reads the
     * adapter's list, listErrors, returned, order and view directly.
     */
    inner class MyViewHolder(private val parent: ViewGroup) :
        RecyclerView.ViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_list_product_build_assembler, parent, false
            )
        ) {

        private val tv_error_count: TextView = itemView.findViewById(R.id.tv_error_count_order_in_list)
        private val tv_currentProductName: TextView = itemView.findViewById(R.id.current_name_order_in_list)
        private val tv_currentProductAddress: TextView = itemView.findViewById(R.id.current_address_order_in_list)
        private val iv_currentProductImage: ImageView = itemView.findViewById(R.id.current_image_order_in_list)
        private val tv_currentProductBoxes: TextView = itemView.findViewById(R.id.current_boxes_order_in_list)
        private val tv_currentProductApprovedState: TextView = itemView.findViewById(R.id.view_approved_product_title_order_in_list)
        private val v_currentProductBackground: View = itemView.findViewById(R.id.view_approved_product_background_order_in_list)

        private val tv_boxes_label: TextView = itemView.findViewById(R.id.boxes_label_order_in_list)
        private val refuseSpinnerContainer: View = itemView.findViewById(R.id.spinner_container_order_in_list)

        private val refuseSpinner: Spinner = itemView.findViewById(R.id.spinner_order_in_list)
        private val checkbox: CheckBox = itemView.findViewById(R.id.checkbox_list_products_order_in_list)
        private val mBtnMore: Button = itemView.findViewById(R.id.btn_more_products_order_in_list)
        private val mLlIsLayerPick: LinearLayout = itemView.findViewById(R.id.ll_is_layer_pick)
        private val linearBottom: LinearLayout = itemView.findViewById(R.id.linear_bottom)

        private val bottomContainerProductNotFound: LinearLayout = itemView.findViewById(R.id.linearLayoutAssemblerBottomContainer)
        private val bottomProductNotFoundName: TextView = itemView.findViewById(R.id.textViewAssemblerProductName)
        private val notFoundTitle: TextView = itemView.findViewById(R.id.textViewAssemblerNotFoundTitle)


        /**
         * Order matters here. Not-found products return early with their own layout. For all other
         * rows, reset undoes the not-found visibility changes before the normal fields are filled
         * in.
         */
        fun bindView(product: Product, position: Int) {

            if (product.isNotFound) {
                setupForNotFoundProduct(product)
                return
            }

            resetVariableForNotFoundProduct()


            // The error counter only changes while listErrors has entries; otherwise it keeps the
            // visibility set in the layout. Example: for the second of three errors it reads
            // refuse_uppercase_twoPoints, "2", out_of, "3".
            if (listErrors.isNotEmpty()) {
                tv_error_count.setTextColor(parent.resources.getColor(R.color.colorPrimary))
                tv_error_count.visibility = View.VISIBLE
                val refuseText = parent.resources.getString(R.string.refuse_uppercase_twoPoints)
                val onePointText = parent.resources.getString(R.string.out_of)

                if (containsError(product)) {
                    tv_error_count.text =
                        refuseText + " " + positionError(product) + " " +
                                onePointText + " " + listErrors.size
                } else {
                    tv_error_count.visibility = View.GONE
                }
            }

            linearBottom.setBackgroundColor(parent.resources.getColor(R.color.colorPrimary))

            tv_currentProductName.text = product.product
            tv_currentProductAddress.text = product.address

            val image: String? = product.image

            // The placeholder shows while the image loads and again if loading fails; animation is
            // turned off.
            val options = RequestOptions()
                .placeholder(R.drawable.placeholder)
                .error(R.drawable.placeholder)
                .dontAnimate()

            Glide.with(itemView.context)
                .load(image)
                .apply(options)
                .into(iv_currentProductImage)

            //Setando estado inicial de checked
            tv_currentProductBoxes.text = product.quantity.toString()
            // For layer-pick rows, the first badge render treats the row as approved even when
            // check is false or null; product.check itself is not changed here.
            var checked = product.check

            //sobreescrevendo o valor de product.check se o produto atual
            //tem lp, se tiver renderiza ele checked mesmo sendo outro check
            val isLayerPick = product.layer_picker ?: false
            checked = if (isLayerPick) true else checked

            // The id must be non-null, since approvedOrRefuse and the checkbox listener use it
            // unwrapped.
            val productID = product.id
            approvedOrRefuse(
                checked,
                productID!!,
                parent.context,
                tv_currentProductApprovedState,
                v_currentProductBackground
            )

            // Each error becomes "error | Qt: quantity" and needs a non-null error text. The
            // spinner preselects the last entry, so three errors select index 2.
            if (product.errors != null && product.errors!!.size > 0) {

                val items = ArrayList<String>()

                for (mError in product.errors!!) {
                    items.add(mError.error!! + " | Qt: " + mError.quantity)
                }

                refuseSpinnerContainer.visibility = View.VISIBLE
                refuseSpinnerContainer.setBackgroundColor(parent.resources.getColor(R.color.colorPrimary))

                val myAdapter: ArrayAdapter<String> = SpinnerAdapter(
                    parent.context, android.R.layout.simple_spinner_dropdown_item, items
                )
                myAdapter.setDropDownViewResource(R.layout.galtedor_spinner_item)
                refuseSpinner.adapter = myAdapter
                refuseSpinner.setSelection(product.errors!!.size - 1)

            } else {
                refuseSpinnerContainer.gone()
            }

            // de qual cor é a unidade baseado no tipo
            tv_boxes_label.text = getUnityFromProduct(product, parent.context)
            // Only an explicit false box gets the unit style; null counts as box, as in
            // getUnityFromProduct.
            tv_boxes_label.setUnityStyle(product.box == false)

            // This fills a missing check from assembled and writes it into the shared Product, so
            // later binds and callbacks see it. It runs after the first badge render, which still
            // used the old value.
            if (product.check == null && product.assembled != null)
                product.check = product.assembled

            val mChecked: Boolean = product.check ?: false

            // Each bind of a checked row shows it as approved and calls onItemChecked again, so
            // the view can be told about the same row more than once.
            if (mChecked) {
                approvedOrRefuse(
                    true,
                    productID,
                    parent.context,
                    tv_currentProductApprovedState,
                    v_currentProductBackground
                )
                view.onItemChecked(product, position)
            }

            // Checked state is kept in isActivated, not isChecked; the click listener below reads
            // and flips that flag.
            checkbox.isActivated = mChecked

            // Outside returned mode, rows other than layer-pick rows always stay editable.
            // Otherwise: rows with errors stay editable; layer-pick rows without errors are locked
            // as checked and product.check is forced to true; other rows are locked once they are
            // checked.
            if (!returned!! && !isLayerPick)  {
                checkbox.isClickable = true
                checkbox.isEnabled = true
            } else {

                if(isLayerPick) {
                    mLlIsLayerPick.visibility = View.VISIBLE
                }

                if (containsError(product)) {
                    checkbox.isActivated = mChecked
                    checkbox.isClickable = true
                    checkbox.isEnabled = true
                } else {
                    if (isLayerPick) {
                        checkbox.isActivated = true
                        checkbox.isClickable = false
                        checkbox.isEnabled = false
                        product.check = true
                    } else {
                        checkbox.isActivated = mChecked
                        checkbox.isClickable = !mChecked
                        checkbox.isEnabled = !mChecked
                        if(mChecked) product.check = true
                    }
                }

            }

            // Color.parseColor throws IllegalArgumentException if
            // ApplicationSingleton.colorPrimary is not a parsable colour string. Below API 21, the
            // tint is applied through CompoundButtonCompat.
            if (Build.VERSION.SDK_INT < 21) {
                CompoundButtonCompat.setButtonTintList(
                    checkbox,
                    ColorStateList.valueOf(Color.parseColor(ApplicationSingleton.colorPrimary))
                )
            } else {
                checkbox.buttonTintList = ColorStateList.valueOf(Color.parseColor(ApplicationSingleton.colorPrimary))
            }

            checkbox.setOnClickListener { view ->

                if (view.isActivated) {
                    view.isActivated = false;
                    tv_currentProductApprovedState.visibility = View.INVISIBLE
                    v_currentProductBackground.visibility = View.INVISIBLE
                } else {

                    //Abrir dialog para confirmar
                    // se encontrarmos um produto que foi reprovado, confirmamos que ele foi colocado no pallet
                    if (product.check != null && !product.check!! && !product.errors.isNullOrEmpty()) {
                        showAlertDialog(true, parent.context)
                        product.check = view.isActivated
                        this@ProductBuildListAdapter.view.onItemChecked(product, position)
                        return@setOnClickListener
                    }

                    // se aprovarmos o item automaticamente scrolamos para o próximo
                    view.isActivated = true
                    approvedOrRefuse(
                        true,
                        productID,
                        parent.context,
                        tv_currentProductApprovedState,
                        v_currentProductBackground
                    )
                    if (position + 1 < mListProducts!!.size)
                        this@ProductBuildListAdapter.view.productCheckOk(position + 1)
                }


                // Both the unchecking and the approving paths end here, storing the new activated
                // state in the Product and reporting it.
                product.check = view.isActivated
                this@ProductBuildListAdapter.view.onItemChecked(product, position)

            }


            // Checks the later rows for one with the same product_id and stops at the first match.
            // The More button stays visible only if that match is not the very next row. Example:
            // with product_ids [A, B, A, A], row 0 shows More, which opens row 2. Row 2 hides More
            // because its match is row 3. Rows that don't match before the first match hide the
            // button.
            val actualPosition = position + 1

            mBtnMore.setTextColor(parent.resources.getColor(R.color.colorPrimary))
            mBtnMore.setupIconOnLeft(
                R.drawable.ic_more,
                parent.resources.getColor(R.color.colorPrimary)
            )
            for (i in actualPosition until mListProducts!!.size) {
                if (mListProducts!![i].product_id == product.product_id && position != mListProducts!!.size - 1) {
                    mBtnMore.visible()
                    mBtnMore.setOnClickListener {

                        // Here view is the adapter's contract view, since this lambda names no
                        // parameter.
                        view.moreProducts(i)

                        val unity: String =
                            getUnityFromProduct(mListProducts!![i], parent.context).lowercase(Locale.getDefault())
                        val inSentence = getIn(order.pallet_type_id, parent.context)
                        // The matched row's layer must be non-null. The activity turns layer and
                        // pallet type into the sign text, which is joined as "unit in-word sign",
                        // with the unit in lower case.
                        val layerSign: String = activity.getLayerSinal(
                            mListProducts!![i].layer!!.toInt(),
                            order.pallet_type_id
                        )
                        val layerPick = "$unity $inSentence $layerSign"

                        // When returned is true, the dialog opens in layer-pick mode, so OK sends
                        // no callback.
                        alertDialogMoreProduct(
                            mListProducts!![i].quantity.toString(),
                            layerPick,
                            returned!!,
                            parent.context
                        )
                    }

                    if (actualPosition == i)
                        mBtnMore.invisible()

                    return
                } else {
                    mBtnMore.invisible()
                }
            }
        }

        /**
         * Swaps the normal bottom bar for the not-found title and container in primary_dark. It
         * then repeats the quantity, unit, badge and checkbox logic, but without the error
         * counter, refusal spinner, layer-pick handling, checkbox tint or More button.
         */
        private fun setupForNotFoundProduct(product: Product) {

            linearBottom.gone()
            refuseSpinnerContainer.gone()
            tv_currentProductApprovedState.gone()
            notFoundTitle.visible()
            notFoundTitle.setBackgroundColor(parent.resources.getColor(R.color.primary_dark))
            bottomContainerProductNotFound.visible()
            bottomContainerProductNotFound.setBackgroundColor(parent.resources.getColor(R.color.primary_dark))
            bottomProductNotFoundName.text = product.product
            val image: String? = product.image

            val options = RequestOptions()
                .placeholder(R.drawable.placeholder)
                .error(R.drawable.placeholder)
                .dontAnimate()

            Glide.with(itemView.context)
                .load(image)
                .apply(options)
                .into(iv_currentProductImage)

            //Setando estado inicial de checked
            tv_currentProductBoxes.text = product.quantity.toString()
            val checked = product.check

            val productID = product.id
            // approvedOrRefuse sets the badge VISIBLE again, so the gone() above only holds when
            // the row is refused and its id is not in listErrors.
            approvedOrRefuse(
                checked,
                productID!!,
                parent.context,
                tv_currentProductApprovedState,
                v_currentProductBackground
            )


            // de qual cor é a unidade baseado no tipo
            tv_boxes_label.text = getUnityFromProduct(product, parent.context)
            tv_boxes_label.setUnityStyle(product.box == false)

            if (product.check == null && product.assembled != null)
                product.check = product.assembled


            val mChecked: Boolean = product.check ?: false
            if (mChecked) {
                approvedOrRefuse(
                    true,
                    productID,
                    parent.context,
                    tv_currentProductApprovedState,
                    v_currentProductBackground
                )
                view.onItemChecked(product, position)
            }

            checkbox.isActivated = mChecked
            // Same checkbox behaviour as in bindView: uncheck hides the badge; a refused product
            // with errors opens the confirmation; otherwise the row is approved and the view is
            // asked for the next position.
            checkbox.setOnClickListener { view ->

                if (view.isActivated) {
                    view.isActivated = false;
                    tv_currentProductApprovedState.visibility = View.INVISIBLE
                    v_currentProductBackground.visibility = View.INVISIBLE
                } else {

                    //Abrir dialog para confirmar
                    // se encontrarmos um produto que foi reprovado, confirmamos que ele foi colocado no pallet
                    if (product.check != null && !product.check!! && !product.errors.isNullOrEmpty()) {
                        showAlertDialog(true, parent.context)
                        product.check = view.isActivated
                        this@ProductBuildListAdapter.view.onItemChecked(product, position)
                        return@setOnClickListener
                    }

                    // se aprovarmos o item automaticamente scrolamos para o próximo
                    view.isActivated = true
                    approvedOrRefuse(
                        true,
                        productID,
                        parent.context,
                        tv_currentProductApprovedState,
                        v_currentProductBackground
                    )
                    if (position + 1 < mListProducts!!.size)
                        this@ProductBuildListAdapter.view.productCheckOk(position + 1)
                }


                product.check = view.isActivated
                this@ProductBuildListAdapter.view.onItemChecked(product, position)

            }
        }

        /**
         * Puts back the views that setupForNotFoundProduct hides and hides its title.
         */
        private fun resetVariableForNotFoundProduct() {
            linearBottom.visible()
            tv_currentProductApprovedState.visible()
            notFoundTitle.gone()
        }
    }
}
