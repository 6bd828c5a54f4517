/*
 * Shows a checklist of products in a RecyclerView, one row per product with its label, quantity, a
 * unit label and a check control. Each row holder inflates the row layout from its parent and
 * fills it in bindView, which uses the adapter's getUnityFromProduct to choose box or unit text.
 * Tapping the check flips its activated state and writes it back into the Product's check_ok, so
 * the list objects themselves carry the checked state.
 */
package br.com.galtedor.ui.assembler.assemblerAnalyse.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import br.com.galtedor.R
import br.com.galtedor.models.Product
import br.com.galtedor.utils.setUnityStyle

class AssemblerAnalyseAdapter(
    private var productList: List<Product>?

) : RecyclerView.Adapter<AssemblerAnalyseAdapter.AssemblerAnalyseViewHolder>() {

    override fun getItemCount(): Int = productList!!.size

    override fun onBindViewHolder(holder: AssemblerAnalyseViewHolder, position: Int) {

        holder.bindView(productList!![position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AssemblerAnalyseViewHolder {
        return AssemblerAnalyseViewHolder(parent)
    }

    // A product without a box flag is treated as a box
    private fun getUnityFromProduct(product: Product, context: Context): String {
        // Both maps are keyed by the box flag: true picks the box label and suffix, false the unit
        // ones. The suffix is added only when quantity is above 1, so a quantity of 1 gives the
        // bare label and a quantity of 3 gives the label plus the suffix.
        val mapUnityLabel = hashMapOf(
                true to context.resources.getString(R.string.box),
                false to context.resources.getString(R.string.unity)
        )
        val mapUnitySuffix = hashMapOf(
                true to context.resources.getString(R.string.sufix_box),
                false to context.resources.getString(R.string.sufix_unity)
        )

        val label = mapUnityLabel[product.box ?: true]
        val suffix = mapUnitySuffix[product.box ?: true]

        return label + if (product.quantity!! > 1) suffix else ""
    }

    inner class AssemblerAnalyseViewHolder(private val parent: ViewGroup) : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.view_order_analysis_check_list_row, parent, false)) {

        private val name = itemView.findViewById<TextView>(R.id.analysis_name)
        private val quantity = itemView.findViewById<TextView>(R.id.analysis_quantity)
        private val quantityLabel = itemView.findViewById<TextView>(R.id.quantity_label)
        private val analyseCheckbox = itemView.findViewById<View>(R.id.assembler_analyse_checkbox)
        private val unityIdentifier = itemView.findViewById<FrameLayout>(R.id.stall_unity_identifier)

        fun bindView(product: Product) {

            name.text = product.label
            quantity.text = product.quantity.toString()

            quantityLabel.text = getUnityFromProduct(product, parent.context)
            // Passes true only when box is explicitly false, matching the label choice, where a
            // null flag counts as a box.
            quantityLabel.setUnityStyle(product.box == false)

            unityIdentifier.visibility = if (product.box ?: true) View.GONE else View.VISIBLE

            analyseCheckbox.isActivated = product.check_ok ?: false

            // Each bind replaces the listener, so a recycled row writes into the product it now
            // shows rather than the one it showed before.
            analyseCheckbox.setOnClickListener {
                it.isActivated = !it.isActivated

                product.check_ok = it.isActivated
            }
        }
    }
}
