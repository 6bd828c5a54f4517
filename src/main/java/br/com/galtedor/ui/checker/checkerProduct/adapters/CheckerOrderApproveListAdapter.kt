/*
 * Shows a read-only summary of checked products. Each row gets the name, the quantity with a box
 * or unit word, a not-found label when error_type_id equals 5, and an icon for the check result.
 * The product list is set at construction, since no member here replaces it, and rows have no
 * click handling.
 */
package br.com.galtedor.ui.checker.checkerProduct.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import br.com.galtedor.R
import br.com.galtedor.ext.gone
import br.com.galtedor.ext.invisible
import br.com.galtedor.ext.visible
import br.com.galtedor.models.Product
import br.com.galtedor.utils.setUnityStyle

class CheckerOrderApproveListAdapter(
    private var products: List<Product>
) :
    RecyclerView.Adapter<CheckerOrderApproveListAdapter.ApproveListViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ApproveListViewHolder {
        return ApproveListViewHolder(parent)
    }

    override fun getItemCount(): Int {
        return products.size
    }

    override fun onBindViewHolder(holder: ApproveListViewHolder, position: Int) {
        holder.bindView(products[position])
    }

    /**
     * Follows the same rule as the checker list: a null box means box, and the plural suffix is
     * added only above 1. For example, 2 units give unity plus sufix_unity, while 1 unit gives
     * unity alone. A null quantity throws on the !!.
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

    /**
     * Holds one row's views. The parent supplies the context for the unit words and the resources
     * for the accept tint.
     */
    inner class ApproveListViewHolder(private val parent: ViewGroup) :
        RecyclerView.ViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.checker_order_approve_item_list,
                parent,
                false
            )
        ) {

        private val label = itemView.findViewById<TextView>(R.id.tv_product_label)
        private val qtdBox = itemView.findViewById<TextView>(R.id.tv_product_qtd_box)
        private val checkAccept = itemView.findViewById<ImageView>(R.id.checkbox_accept)
        private val checkReject = itemView.findViewById<ImageView>(R.id.checkbox_reject)
        private val txtBox = itemView.findViewById<TextView>(R.id.tv_txt_box)

        private val notFoundLabel = itemView.findViewById<TextView>(R.id.textViewCheckerApproveItemNotFoundTitle)

        fun bindView(product: Product) {
            // Both branches set the label's visibility, so a recycled row does not keep the
            // previous product's not-found state.
            if(product.error_type_id == 5){
                notFoundLabel.visible()
            } else {
                notFoundLabel.gone()
            }

            label.text = product.product
            qtdBox.text = product.quantity.toString()
            txtBox.text = getUnityFromProduct(product, parent.context)
            // Only an explicit false box gets the unit style, consistent with the null-as-box
            // default in getUnityFromProduct.
            txtBox.setUnityStyle(product.box == false)

            // With a null check, both icons are hidden, as in the layout. True shows the accept icon tinted with the primary
            // colour; false shows only the reject icon.
            if (product.check != null) {
                if (product.check!!) {
                    checkAccept.visible()
                    // The icon and its colorPrimary tint are applied again on every bind rather
                    // than relying on the layout.
                    checkAccept.setImageResource(R.drawable.ic_check_red)
                    checkAccept.setColorFilter(parent.resources.getColor(R.color.colorPrimary))
                    checkReject.invisible()
                } else {
                    checkAccept.invisible()
                    checkReject.visible()
                }
            } else {
                checkAccept.invisible()
                checkReject.invisible()
            }
        }
    }
}
