/*
 * Shows a list of products that were not found as RecyclerView rows and reports delete taps back
 * to the host. Each row shows an image loaded with Glide, the product name, a box/unit switch, a
 * correct or wrong quantity icon, and the quantity followed by a unit label that turns plural for
 * quantities above one. onCreateViewHolder inflates the row layout and colours its bottom area
 * once per holder. onBindViewHolder then fills the holder from the product at that position.
 */
package br.com.galtedor.ui.checker.base.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.appcompat.widget.SwitchCompat
import br.com.galtedor.R
import br.com.galtedor.ext.visibleOrGone
import br.com.galtedor.models.ProductNotFound
import br.com.galtedor.utils.OnSingleClickListener
import br.com.galtedor.utils.setUnityStyle
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

/**
 * getItemCount and onBindViewHolder read products directly by position, so rows always reflect
 * this list object.
 */
class ResumeSelectedNotFoundProductAdapter(
   private var products: MutableList<ProductNotFound>, private val listener: OnResumeSelectedProductClick
) :
    RecyclerView.Adapter<ResumeSelectedNotFoundProductAdapter.ResumeSelectedNotFoundProductViewHolder>() {

    /**
     * The holder keeps parent so that getUnityFromProduct can read string resources from its
     * context when binding.
     */
    inner class ResumeSelectedNotFoundProductViewHolder(private val parent: ViewGroup) :
        RecyclerView.ViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_checker_selected_not_found_product_dialog, parent, false
            )
        ) {
        /**
         * Each lookup uses !!, so creating a holder throws at once if the inflated layout lacks
         * one of these ids.
         */
        private val deleteBtn: ImageView =
            itemView.findViewById(R.id.imageViewSelectedNotFoundProductDelete)!!
        private val image: ImageView =
            itemView.findViewById(R.id.imageViewSelectedNotFoundProductImage)!!
        private val quantity: TextView = itemView.findViewById(R.id.tv_boxes_number)!!
        private val name: TextView = itemView.findViewById(R.id.tv_current_name_order_in_list)!!
        /**
         * This field is public only so that onCreateViewHolder can set its background colour when
         * the holder is created.
         */
        val bottomBackground: ConstraintLayout = itemView.findViewById(R.id.view)!!
        private val switchCompat: SwitchCompat =
            itemView.findViewById(R.id.switchResumeCheckerSelectProductNotFound)!!
        private val imageViewIsACorrectProduct: ImageView =
            itemView.findViewById(R.id.imageViewIsACorrectProduct)!!
        private val imageViewIsAWrongProduct: ImageView =
            itemView.findViewById(R.id.imageViewIsAWrongProduct)!!

        fun bindView(
            product: ProductNotFound, action: OnResumeSelectedProductClick
        ) {
            // isQtdCorrect has three states: true shows only the correct icon, false shows only
            // the wrong icon, and null hides both.
            imageViewIsACorrectProduct.visibleOrGone(product.isQtdCorrect == true)
            imageViewIsAWrongProduct.visibleOrGone(product.isQtdCorrect == false)

            // The click listener is replaced on every bind, so a recycled row always deletes the
            // product it currently shows.
            deleteBtn.setOnClickListener(object : OnSingleClickListener() {
                override fun onSingleClick(v: View) {
                    action.deleteProduct(product)
                }
            })
            // The switch only reflects isBoxType; no change listener is attached here, so toggling
            // it does not update the product.
            switchCompat.isChecked = product.isBoxType
            name.text = product.name
            val requestOptions: RequestOptions =
                RequestOptions().placeholder(R.drawable.placeholder).error(R.drawable.placeholder)
            requestOptions.dontAnimate()
            // The placeholder drawable shows while the image loads and stays if loading fails.
            Glide.with(itemView.context).load(product.image)
                .apply(requestOptions).into(image)

            // For example, a quantity of 3 of a box-type product shows "3" on one line and the box
            // label plus its suffix on the next.
            val packingType: String =
                getUnityFromProduct(product, parent.context)
            quantity.text =
                product.quantity.toString() + "\n" + packingType
            // The style call receives true when the product is counted in units rather than boxes.
            quantity.setUnityStyle(!product.isBoxType)

        }

        /**
         * Picks the box or unit label and appends its plural suffix only when quantity is above 1,
         * so quantities of 0 and 1 both stay singular.
         */
        private fun getUnityFromProduct(found: ProductNotFound, context: Context): String {
            val unity: String
            val suffix: String
            if (found.isBoxType) {
                unity = context.resources.getString(R.string.box)
                suffix = context.resources.getString(R.string.sufix_box)
            } else {
                unity = context.resources.getString(R.string.unity)
                suffix = context.resources.getString(R.string.sufix_unity)
            }
            return if (found.quantity > 1) {
                unity + suffix
            } else unity
        }
    }

    /**
     * The host implements this; delete is the only event the rows report.
     */
    interface OnResumeSelectedProductClick {
        fun deleteProduct(product: ProductNotFound)
    }

    override fun onCreateViewHolder(
        parent: ViewGroup, viewType: Int
    ): ResumeSelectedNotFoundProductViewHolder {
        val resumeSelectedNotFoundProductViewHolder =
            ResumeSelectedNotFoundProductViewHolder(parent)
        resumeSelectedNotFoundProductViewHolder.bottomBackground.setBackgroundColor(
            parent.resources.getColor(
                R.color.colorPrimary
            )
        )
        return resumeSelectedNotFoundProductViewHolder
    }

    override fun onBindViewHolder(
        holder: ResumeSelectedNotFoundProductViewHolder, position: Int
    ) {
        holder.bindView(products[position], listener)
    }

    override fun getItemCount(): Int {
        return products.size
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Each position returns its own view type, so a holder is only rebound for the same position
     * it was created for.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }
}
