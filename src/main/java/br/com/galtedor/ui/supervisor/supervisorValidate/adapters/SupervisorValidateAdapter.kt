/*
 * Shows a list of products as read-only RecyclerView rows with name, quantity, a unit label in
 * singular or plural, and a status indicator that cannot be clicked. The adapter keeps a reference
 * to the list it is given, and the item count follows that list's size. Each row holder inflates
 * its layout and looks up its views once. bindView then fills those views from one Product, using
 * the adapter's getUnityFromProduct to pick the box or unit wording from resources through the
 * parent's context.
 */
package br.com.galtedor.ui.supervisor.supervisorValidate.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import br.com.galtedor.R
import br.com.galtedor.models.Product
import br.com.galtedor.utils.setUnityStyle

import kotlinx.android.synthetic.main.view_order_analysis_list_row.view.*

class SupervisorValidateAdapter(private var productList: List<Product>) :
    RecyclerView.Adapter<SupervisorValidateAdapter.ValidatorViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ValidatorViewHolder {
        return ValidatorViewHolder(parent)
    }

    override fun onBindViewHolder(holder: ValidatorViewHolder, position: Int) {
        holder.bindView(productList[position])
    }

    override fun getItemCount(): Int {
        return productList.size
    }

    // Builds the label from string resources. A null box counts as a box, and the suffix is added
    // only when quantity is over 1: quantity 3 with box true gives box plus sufix_box, while
    // quantity 1 gives box alone. Quantity must not be null.
    private fun getUnityFromProduct(product: Product, context: Context): String {
        val identifier: String
        val sufix: String
        if (product.box ?: true) {
            identifier = context.resources.getString(R.string.box)
            sufix = context.resources.getString(R.string.sufix_box)
        } else {
            identifier = context.resources.getString(R.string.unity)
            sufix = context.resources.getString(R.string.sufix_unity)
        }
        return if (product.quantity!! > 1) identifier + sufix else identifier
    }


    inner class ValidatorViewHolder(private val parent: ViewGroup) :
        RecyclerView.ViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.view_supervisor_validate_list_row,
                parent,
                false
            )
        ) {

        private val name: TextView =
            itemView.findViewById<View>(R.id.textview_order_analysis_product_name) as TextView
        private val quantity: TextView =
            itemView.findViewById<View>(R.id.textView_order_analysis_product_quantity) as TextView
        private val quantityLabel: TextView =
            itemView.findViewById<View>(R.id.textview_label_item_quantity_add_order_analysis) as TextView
        /**
         * Made non-clickable so the indicator only reflects product.check and cannot be toggled
         * from the row.
         */
        private val statusCheckbox: View = itemView.analysis_status_checkbox.apply { isClickable = false }
        private val unityIdentifier: View = itemView.stall_unity_identifier

        fun bindView(product: Product) {
            this.name.text = product.product
            this.quantity.text = product.quantity.toString()
            this.quantityLabel.text = getUnityFromProduct(product, this.parent.context)
            // The unit style applies only when box is explicitly false, so a null box is styled as
            // a box, which matches getUnityFromProduct.
            this.quantityLabel.setUnityStyle(
                product.box == false
            )
            statusCheckbox.isActivated = product.check ?: false
            // The unit identifier is shown only for an explicit unit product; a null box hides it
            // just as true does.
            unityIdentifier.visibility = if (product.box == false) View.VISIBLE else View.GONE
        }
    }
}
