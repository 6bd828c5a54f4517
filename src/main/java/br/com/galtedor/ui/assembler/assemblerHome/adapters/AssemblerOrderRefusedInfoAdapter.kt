package br.com.galtedor.ui.assembler.assemblerHome.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import br.com.galtedor.R
import br.com.galtedor.ext.gone
import br.com.galtedor.ext.visible
import br.com.galtedor.models.Product
import br.com.galtedor.ui.common.adapters.SpinnerAdapter
import br.com.galtedor.utils.setUnityStyle
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

class AssemblerOrderRefusedInfoAdapter(
    private var products: List<Product>
) : RecyclerView.Adapter<AssemblerOrderRefusedInfoAdapter.OrderRefusedInfoViewHolder>() {

    inner class OrderRefusedInfoViewHolder(private val parent: ViewGroup) :
        RecyclerView.ViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.dialog_assembler_refused_info_item,
                parent, false
            )
        ) {

        private val image : ImageView = itemView.findViewById(R.id.image_view_assembler)
        private val boxes : TextView = itemView.findViewById(R.id.tv_boxes_number)
        private val orderLabel : TextView = itemView.findViewById(R.id.tv_current_name_order_in_list)
        private val addressLabel : TextView = itemView.findViewById(R.id.tv_current_address_order_in_list)
        private val refuseSpinnerContainer : View = itemView.findViewById(R.id.assembler_home_spinner_container)
        private val refuseSpinner : Spinner = itemView.findViewById(R.id.assembler_home_spinner)
        private val bottomContainer : ConstraintLayout = itemView.findViewById(R.id.view)
        private val notFoundTitle : TextView = itemView.findViewById(R.id.assemblerHomeNotFoundTitle)

        fun bindView(product: Product) {
            // Not-found products use the darker color on both the bottom bar and the error spinner
            // container.
            val color = if (product.isNotFound)
                R.color.primary_dark
            else
                R.color.colorPrimary

            Glide.with(itemView.context)
                .load(product.image)
                .apply(
                    RequestOptions()
                        .placeholder(R.drawable.placeholder)
                        .error(R.drawable.placeholder)
                        .dontAnimate()
                )
                .into(image)

            bottomContainer.setBackgroundColor(parent.resources.getColor(color))

            boxes.text = "${product.quantity}\n${getUnityFromProduct(product, parent.context)}"
            // Unit styling applies only when box is exactly false; a null box is treated as a box,
            // as in getUnityFromProduct.
            boxes.setUnityStyle(product.box == false)

            orderLabel.text = product.product

            // Not-found products show the title in place of the address. The error spinner is
            // hidden first, so a recycled holder never keeps another product's errors.
            refuseSpinnerContainer.visibility = View.GONE
            if (product.isNotFound) {
                addressLabel.gone()
                notFoundTitle.visible()
            } else {
                notFoundTitle.gone()
                addressLabel.visible()

                addressLabel.text = "${parent.context.getString(R.string.address)}\n${product.address}"

                val errors = product.errors

                // The spinner is shown only when errors is non-null and non-empty.
                if (errors?.isNotEmpty() == true) {
                    // Each entry reads "<error> | Qt: <quantity>"; a null error throws
                    // NullPointerException.
                    val list = errors.map { "${it.error!!} | Qt: ${it.quantity}" }.toList()
                    refuseSpinnerContainer.visibility = View.VISIBLE
                    refuseSpinnerContainer.setBackgroundColor(parent.resources.getColor(color))

                    val adapter = SpinnerAdapter(parent.context, android.R.layout.simple_spinner_dropdown_item, list)
                    adapter.setDropDownViewResource(R.layout.galtedor_spinner_item)
                    refuseSpinner.adapter = adapter
                    // Preselects the last error; size is at least 1 here, so the index is never
                    // negative.
                    refuseSpinner.setSelection(errors.size - 1)
                }
            }
        }

        /**
         * Builds the unit label after the quantity: a box or null box uses the box word, false
         * uses the unit word, and the plural suffix is added only above 1, so quantity 3 gets word
         * plus suffix and quantity 1 or 0 gets the bare word.
         */
        private fun getUnityFromProduct(product: Product, context: Context): String {
            val unityType = if (product.box != false) {
                context.resources.getString(R.string.box)
                } else {
                    context.resources.getString(R.string.unity)
                }
            val unityTypeSufix = if (product.box != false) {
                    context.resources.getString(R.string.sufix_box)
                } else {
                    context.resources.getString(R.string.sufix_unity)
                }

            // A null quantity throws NullPointerException here.
            if (product.quantity!! > 1)
                return "${unityType}${unityTypeSufix}"

            return unityType
        }
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        OrderRefusedInfoViewHolder(parent)

    override fun onBindViewHolder(holder: OrderRefusedInfoViewHolder, position: Int) =
        holder.bindView(products[position])

    override fun getItemCount() = products.size

    /**
     * Distinct view type per position, so holders are not reused across rows.
     */
    override fun getItemViewType(position: Int) = position

    override fun getItemId(position: Int) = position.toLong()

}
