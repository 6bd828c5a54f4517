/*
 * Shows each Product of a fixed list as a row with image, quantity and unit, a shortage or surplus
 * label, name, a check toggle and, when a trip number exists, load and trip details. The inner
 * holder reads the adapter's list and contract view, so a tap on the toggle writes the new state
 * into the Product itself, redraws that row and hands the whole list to onCheckProduct.
 */
package br.com.galtedor.ui.checker.checkerDivergentProducts.adapters

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Build
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.widget.CompoundButtonCompat
import androidx.recyclerview.widget.RecyclerView
import br.com.galtedor.R
import br.com.galtedor.ext.gone
import br.com.galtedor.ext.visible
import br.com.galtedor.models.Product
import br.com.galtedor.ui.checker.checkerDivergentProducts.CheckerDivergentProductContract
import br.com.galtedor.utils.ApplicationSingleton
import br.com.galtedor.utils.setUnityStyle
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

class CheckerDivergentProductsAdapter(private val products: List<Product>,
                                       val view: CheckerDivergentProductContract.View
                                      ) : RecyclerView.Adapter<CheckerDivergentProductsAdapter.CheckerDivergentHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CheckerDivergentHolder {
        return CheckerDivergentHolder(parent)
    }

    override fun onBindViewHolder(holder: CheckerDivergentHolder, position: Int) {
        holder.bindView(products[position], position)
    }

    override fun getItemCount(): Int {
        return products.size
    }

    /**
     * Declared inner so a click can call notifyItemChanged and reach products and view of the
     * enclosing adapter.
     */
    inner class CheckerDivergentHolder(private val parent: ViewGroup) : RecyclerView.ViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.checker_divergent_product_item_list, parent, false)) {

        private val image: ImageView    = itemView.findViewById(R.id.product_image)
        private val quantity: TextView  = itemView.findViewById(R.id.list_products_check_quantity)
        private val boxesLabel: TextView = itemView.findViewById(R.id.list_products_check_quantity_label)
        private val situation: TextView = itemView.findViewById(R.id.txt_situation)
        private val productName: TextView = itemView.findViewById(R.id.txt_product_name)
        private val checkbox: CheckBox = itemView.findViewById(R.id.list_products_check_checkbox_accept)
        private val layoutMotherLoad: LinearLayout = itemView.findViewById(R.id.layout_mother_load)
        private val txtLoadCode: TextView = itemView.findViewById(R.id.txt_load_code)
        private val txtTripNumber: TextView = itemView.findViewById(R.id.txt_trip_number)

        fun bindView(product: Product, i: Int) {
            val imageUrl: String? = product.product_image
            val options: RequestOptions = RequestOptions()
                .placeholder(R.drawable.placeholder)
                .error(R.drawable.placeholder)
                .dontAnimate()

            Glide.with(itemView.context)
                .load(imageUrl)
                .apply(options)
                .into(image)

            quantity.text = product.quantity.toString()
            // getUnityFromProduct dereferences quantity with !!, so a Product with null quantity
            // throws here.
            boxesLabel.text = getUnityFromProduct(product, parent.context)
            // A null box counts as a box here too, matching getUnityFromProduct, so only box ==
            // false gets the unit style.
            boxesLabel.setUnityStyle(product.box == false)

            // Only missing == true gives "FALTA"; false and null both give "SOBRA".
            val situationLabel = if (product.missing == true) "FALTA" else "SOBRA"
            situation.text = situationLabel

            productName.text = product.product

            // Both branches parse the colour string from ApplicationSingleton, and
            // Color.parseColor throws IllegalArgumentException when it cannot read it.
            if (Build.VERSION.SDK_INT < 21)
                CompoundButtonCompat.setButtonTintList(checkbox, ColorStateList.valueOf(Color.parseColor(ApplicationSingleton.colorPrimary)))
            else
                checkbox.buttonTintList = ColorStateList.valueOf(Color.parseColor(ApplicationSingleton.colorPrimary))

            // The toggle state is kept in isActivated rather than isChecked, and a null check
            // shows as not activated.
            checkbox.isActivated = product.check ?: false
            productName.setBackgroundColor(parent.resources.getColor(R.color.colorPrimary))

            // Flips isActivated, saves it to product.check, rebinds this row through
            // notifyItemChanged and then passes the full list, not just this product, to the view.
            checkbox.setOnClickListener {
                val checkBox = it as CheckBox
                checkBox.isActivated = !checkBox.isActivated
                product.check = checkBox.isActivated
                notifyItemChanged(i)
                view.onCheckProduct(products)
            }

            val tripNumber = product.trip_number
            // Both branches are needed because holders are recycled: without gone() a row with no
            // trip number would keep the previous row's load details visible.
            if (tripNumber != null) {
                layoutMotherLoad.visible()
                txtLoadCode.text = parent.context.getString(R.string.load_with_value, product.load_code)
                txtTripNumber.text = parent.context.getString(R.string.trip_number_with_value, tripNumber)
            } else {
                layoutMotherLoad.gone()
            }
        }

        /**
         * Picks the box or unit word by box, null meaning box, and adds the plural suffix only
         * when quantity exceeds 1. For example box true with quantity 3 gives box plus sufix_box,
         * while quantity 1 or 0 gives the bare word.
         */
        private fun getUnityFromProduct(product: Product, context: Context) : String {
            var unity = ""
            var sufixUnity = ""

            // A product without box information is treated as a box
            if (product.box ?: true) {
                unity = context.resources.getString(R.string.box)
                sufixUnity = context.resources.getString(R.string.sufix_box)
            } else {
                unity = context.resources.getString(R.string.unity)
                sufixUnity = context.resources.getString(R.string.sufix_unity)
            }

            val quantity = product.quantity
            return if (quantity!! > 1) {
                unity + sufixUnity
            } else {
                unity
            }
        }
    }

}
