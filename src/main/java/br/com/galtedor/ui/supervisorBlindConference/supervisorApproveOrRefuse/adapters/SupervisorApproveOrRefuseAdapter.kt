/*
 * Shows each conference product as a card comparing real and checked quantities, and collects the
 * supervisor's refusals as RefuseProductModel rows in listErrors. A mismatch shows approve and
 * refuse buttons. Refusing a not-listed product (error type 5) adds its row directly; any other
 * refusal opens DialogRefuse, whose onClickConfirm and clearListErrors callbacks feed rows back.
 * Every decision ends in approveOrRefuse, which changes the shared products list, rebinds the row,
 * and passes the list to the view so it can update its button and scroll to the next item.
 */
package br.com.galtedor.ui.supervisorBlindConference.supervisorApproveOrRefuse.adapters

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue.COMPLEX_UNIT_SP
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import br.com.galtedor.R
import br.com.galtedor.ext.gone
import br.com.galtedor.ext.visible
import br.com.galtedor.models.ErrorProducts
import br.com.galtedor.models.Product
import br.com.galtedor.models.RefuseProductModel
import br.com.galtedor.ui.supervisorBlindConference.supervisorApproveOrRefuse.SupervisorApproveOrRefuseContract
import br.com.galtedor.utils.setUnityStyle
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import unnamed.DialogRefuse

class SupervisorApproveOrRefuseAdapter(private val context: Context, private var products: List<Product>,
                                       private var view: SupervisorApproveOrRefuseContract.View) : RecyclerView.Adapter<SupervisorApproveOrRefuseAdapter.ViewHolder>(),
    DialogRefuse.DialogRefuseOnClick {
    /**
     * Shared by all rows. Entries are keyed by order_product_id, or by product_id for not-listed
     * products, and clearListErrorsProductId finds them by that key.
     */
    val listErrors: ArrayList<RefuseProductModel> = arrayListOf()
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(parent)

    override fun getItemCount() = products.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bindView(products[position], position)
    }

    inner class ViewHolder(private val parent: ViewGroup) : RecyclerView.ViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.item_supervisor_approve_or_refuse_product, parent, false)
    ) {
        private val name: TextView = itemView.findViewById(R.id.product_text)
        private val image: ImageView = itemView.findViewById(R.id.image)
        private val sucess: ImageView = itemView.findViewById(R.id.image_sucess)
        private val error: ImageView = itemView.findViewById(R.id.image_error)
        private val typed: TextView = itemView.findViewById(R.id.item_supervisor_approve_refuse_typed)
        private val real: TextView = itemView.findViewById(R.id.item_supervisor_approve_refuse_real)
        private val buttons: LinearLayout = itemView.findViewById(R.id.item_supervisor_approve_refuse_buttons)
        private val refuseProduct: Button = itemView.findViewById(R.id.item_supervisor_approve_refuse_button_refuse)
        private val approvedProduct: Button = itemView.findViewById(R.id.item_supervisor_approve_refuse_button_approve)
        private val layoutErros: LinearLayout = itemView.findViewById(R.id.item_supervisor_approve_refuse_layout_refuse)
        private val layoutErrorsAdd: LinearLayout = itemView.findViewById(R.id.item_supervisor_approve_refuse_layout_refuse_add)
        private val txtLayerPicker: TextView = itemView.findViewById(R.id.txt_layer_picker)
        private val txtBoxUnity: TextView = itemView.findViewById(R.id.txt_box_unity)
        private val textViewNotFoundTitle: TextView = itemView.findViewById(R.id.textViewBlindConferenceNotFoundTitle)

        /**
         * Holders are recycled, so each visibility is set in both branches. The order of steps
         * matters: the quantity check sets the icons and buttons, the errors block runs next, and
         * an approvedOrRefuse of true finally forces the success icon and hides the error box.
         */
        fun bindView(product: Product, position: Int) {
            // Error type 5: product not listed
            if (product.error_type_id == 5) {
                textViewNotFoundTitle.visible()
            }
            else {
                textViewNotFoundTitle.gone()
            }

            name.text = product.product_name
            val img = product.image ?: ""
            val options = RequestOptions()
                .placeholder(R.drawable.placeholder)
                .error(R.drawable.placeholder)
                .dontAnimate()
            Glide.with(itemView.context).load(img).apply(options).into(image)
            showValuesQuantity(product)
            sucess.gone()
            error.gone()
            //Drawable custom for colors
            val gd = GradientDrawable()
            gd.cornerRadius = 20F
            gd.setColor(parent.resources.getColor(R.color.colorPrimary))
            approvedProduct.background = gd

            // This writes correctly_checked onto the model during binding. For example, real 10
            // and checked 10 hides the buttons, while real 10 and checked 8 shows them; two nulls
            // also compare equal.
            if (product.real_quantity == product.checked_quantity) {
                product.correctly_checked = true
                sucess.visible()
                error.gone()
                buttons.gone()
            } else {
                error.visible()
                sucess.gone()
                buttons.visible()
            }

            refuseProduct.setOnClickListener {
                refuse(product, position)
            }

            approvedProduct.setOnClickListener {
                approveOrRefuse(position, true)
            }

            if (product.layer_picker == true) {
                txtLayerPicker.visible()
            } else {
                txtLayerPicker.gone()
            }

            // All errors are joined into one TextView by getMessage. removeAllViews runs first so
            // a recycled holder does not stack texts from earlier binds.
            if (!product.errors.isNullOrEmpty()) {
                layoutErrorsAdd.removeAllViews()
                layoutErros.visible()
                val txtMessageDesc = TextView(parent.context)
                txtMessageDesc.text = getMessage(product.errors!!)
                txtMessageDesc.setTextColor(Color.WHITE)
                txtMessageDesc.gravity = Gravity.CENTER_HORIZONTAL
                txtMessageDesc.setTextSize(COMPLEX_UNIT_SP, 12F)
                layoutErrorsAdd.addView(txtMessageDesc)
            } else {
                layoutErros.gone()
            }

            // Only an approval sets this to true, so a refused product keeps its error icon and
            // error box. An approved product shows success even when its quantities differ.
            if (product.approvedOrRefuse == true) {
                error.gone()
                sucess.visible()
                layoutErros.gone()
            }
        }

        private fun showValuesQuantity(product: Product) {
            // A null box shows "UNIDADE" but passes false to setUnityStyle, because only box ==
            // false passes true.
            txtBoxUnity.text = if(product.box == true) "CAIXA" else "UNIDADE"
            txtBoxUnity.setUnityStyle(product.box == false)
            real.text = product.real_quantity.toString()
            typed.text = product.checked_quantity.toString()
        }

    }

    /**
     * Not-listed products skip the dialog. A product_id-keyed row is added only if none exists
     * yet, the product's errors become a single entry with the checked quantity (0 when null), and
     * the row is marked refused. Any other product opens DialogRefuse.
     */
    private fun refuse(product: Product, position: Int) {
        if (product.error_type_id == 5) {
            if (listErrors.find { it.product_id == product.product_id } == null) {
                listErrors.add(
                    RefuseProductModel(
                        order_product_id = null,
                        sorted_order_product_id = null,
                        error_type_id = 5,
                        quantity = product.checked_quantity,
                        box = product.box,
                        product_id = product.product_id
                    )
                )
            }
            val listErrorsProd = listOf(
                ErrorProducts(
                    context.resources.getString(R.string.error_type_not_listed),
                    product.checked_quantity ?: 0,
                    null,
                    null
                )
            )
            products[position].errors = listErrorsProd
            approveOrRefuse(position, false)
        } else {
            showDialogRefuse(product, position)
        }
    }

    /**
     * Rows from the dialog are appended with no duplicate check. The dialog's product supplies the
     * errors shown for the row at position.
     */
    override fun onClickConfirm(listErrors: ArrayList<RefuseProductModel>, product: Product, position: Int) {
        this.listErrors.addAll(listErrors)
        products[position].errors = product.errors
        approveOrRefuse(position, false)
    }

    override fun onClickCancel() {
        TODO("Not yet implemented")
    }

    // The refuse dialog passes product.id, which its rows hold as order_product_id or as
    // product_id, so both are cleared.
    override fun clearListErrors(idProduct: Int) {
        clearListErrorsProductId(idProduct)
        clearListErrorsProductId(idProduct, true)
    }

    fun showDialogRefuse(product: Product, position: Int) {
        val dialogErrorQuantity = DialogRefuse(product, position, true)
        // The cast requires the adapter's context to be an AppCompatActivity, because the dialog
        // needs its fragment manager.
        dialogErrorQuantity.show((context as AppCompatActivity).supportFragmentManager, "dialog_refuse")
    }

    /**
     * Removes every row whose chosen id (product_id when useProductId, otherwise order_product_id)
     * equals the given id.
     */
    private fun clearListErrorsProductId(idProduct: Int, useProductId: Boolean = false) {
        // Matches are collected first and removed afterwards, because removing inside the for loop
        // over listErrors would throw ConcurrentModificationException.
        val listRemove: ArrayList<RefuseProductModel> = arrayListOf()
        if (listErrors.isNotEmpty()) {
            for (item in listErrors) {
                val id = if (useProductId) {
                    item.product_id
                } else {
                    item.order_product_id
                }
                // Only the chosen id is compared, so rows of other products are kept.
                if (id == idProduct) {
                    listRemove.add(item)
                }
            }
        }
        if (listRemove.isNotEmpty()) {
            listErrors.removeAll(listRemove)
        }
    }

    /**
     * Approving removes the product's rows, by product_id for not-listed products and otherwise by
     * order_product_id converted with toInt; the chosen id must be non-null or !! throws. It then
     * empties errors. Refusing only sets the flags, because the caller has already added the rows.
     */
    private fun approveOrRefuse(position: Int, approved:Boolean) {
        products[position].approvedOrRefuse = approved
        products[position].check = approved
        if (approved) {
            val isNotListed = products[position].error_type_id == 5
            clearListErrorsProductId(if (isNotListed) {
                products[position].product_id!!
            } else {
                products[position].order_product_id!!.toInt()
            }, isNotListed)
            products[position].errors = arrayListOf()
        }
        // notifyItemChanged reruns bindView for this row. scrollToNext receives position + 1 even
        // on the last row, which equals itemCount.
        notifyItemChanged(position)
        view.showButton(products)
        view.scrollToNext(position + 1)
    }

    private fun getMessage(list: List<ErrorProducts>): String {
        var messages = ""
        for (item in list) {
            // Each error becomes one line. For example, an error "Broken" with quantity 3 gives
            // "Broken | Qtd: 3" and a newline, and a null quantity prints 0.
            messages += item.error + " | Qtd: " + (item.quantity ?: 0) + "\n"
        }
        return messages
    }

}
