/*
 * Binds a list of products to rows of the order-analysis layout in a RecyclerView. Each row holder
 * is inflated from the parent. On bind it fills the name and quantity, and picks a box or unit
 * label with a plural suffix through getUnityFromProduct. It then styles that label, shows the
 * unit identifier only for products not treated as boxes, and sets the check indicator. The list
 * is set at construction, and nothing in this class replaces it.
 */
package br.com.galtedor.ui.supervisor.supervisorAnalyser.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import br.com.galtedor.R
import br.com.galtedor.models.Product
import br.com.galtedor.utils.setUnityStyle

import kotlinx.android.synthetic.main.view_order_analysis_list_row.view.*

class AnalyseAdapter(private var productList: List<Product>) : RecyclerView.Adapter<AnalyseAdapter.AnaliseViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AnaliseViewHolder {
        return AnaliseViewHolder(parent)
    }

    override fun onBindViewHolder(holder: AnaliseViewHolder, position: Int) {
        holder.bindView(productList[position])
    }

    override fun getItemCount(): Int {
        return productList.size
    }

    // Builds the label from string resources: the box or unit word, with its suffix appended when
    // quantity exceeds one. For example, quantity 2 with a null box gives the box word plus
    // sufix_box, while quantity 1 gives the bare word.
    private fun getUnityFromProduct(product: Product, context: Context): String {
        // A product without box information is treated as a box
        val box = product.box ?: true
        var unity = ""
        var sufix = ""
        if (box) {
            unity = context.resources.getString(R.string.box)
            sufix = context.resources.getString(R.string.sufix_box)
        } else {
            unity = context.resources.getString(R.string.unity)
            sufix = context.resources.getString(R.string.sufix_unity)
        }

        // Quantity must be non-null here, or the !! throws while binding.
        if (product.quantity!! > 1) {
            unity += sufix
        }

        return unity
    }

    inner class AnaliseViewHolder(private val parent: ViewGroup) : RecyclerView.ViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.view_order_analysis_list_row, parent, false)) {

        private val name = itemView.analysis_name
        private val quantity = itemView.analysis_quantity
        private val quantityLabel = itemView.quantity_label
        private val status = itemView.analysis_status_checkbox
        private val unityIdentifier = itemView.stall_unity_identifier


        fun bindView(product: Product) {
            name.text = product.product
            quantity.text = "${product.quantity}"
            quantityLabel.text = getUnityFromProduct(product, parent.context)
            // Only an explicit false turns on the unit style, which matches the null-as-box
            // default used for the label.
            quantityLabel.setUnityStyle(product.box == false)

            val box = product.box ?: true
            unityIdentifier.visibility = if (box) View.GONE else View.VISIBLE

            // A null check is shown as not activated.
            status.isActivated = product.check ?: false
        }
    }
}
