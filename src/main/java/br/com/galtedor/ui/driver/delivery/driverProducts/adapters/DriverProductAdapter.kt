/*
 * Binds a fixed list of DriverProduct items into recycler rows. Each row shows a product image
 * loaded by Glide, a header with rounded top corners behind the name, the bay, the quantity, a box
 * or unit label and an optional layer label. ProductHolder looks up its child views once when the
 * row is created, so each bind only sets values. The adapter reads the list by position and never
 * changes it.
 */
package br.com.galtedor.ui.driver.delivery.driverProducts.adapters

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import br.com.galtedor.R
import br.com.galtedor.models.driver.DriverProduct
import br.com.galtedor.utils.setUnityStyle

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

class DriverProductAdapter(
        private val context: Context,
        private val list: List<DriverProduct>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.driver_product_item_list, parent, false)
        return ProductHolder(view)
    }

    override fun getItemCount(): Int {
        return this.list.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val product = this.list[position]
        // The cast cannot fail because onCreateViewHolder only ever creates ProductHolder.
        val driverProductHolder = holder as ProductHolder
        // The placeholder is shown while the image loads and also when loading fails, and
        // dontAnimate stops a fade from playing on reused rows.
        val requestOptions = RequestOptions()
                .placeholder(R.drawable.placeholder)
                .error(R.drawable.placeholder)
                .dontAnimate()
        Glide.with(context).load(product.image).apply(requestOptions).into(driverProductHolder.image)
        val shape = GradientDrawable()
        // The eight values are x/y radius pairs for the top-left, top-right, bottom-right and
        // bottom-left corners. So the top-left corner is rounded 30 by 30, the top-right corner 16
        // by 16, and both bottom corners stay square.
        shape.cornerRadii = floatArrayOf(30f, 30f, 16f, 16f, 0f, 0f, 0f, 0f)
        shape.setColor(context.resources.getColor(R.color.colorPrimary))
        driverProductHolder.linearProductName.background = shape

        driverProductHolder.productName.text = product.product_name
        driverProductHolder.txtBay.text = "BAIA: " + product.bay_name
        driverProductHolder.quantity.text = product.quantity.toString()

        val unity = getUnityFromProduct(product, context)
        driverProductHolder.txtBoxUnity.text = unity
        // The flag is true when box is false or null, so a product without a box value is styled
        // as a unit, matching the label chosen by getUnityFromProduct.
        driverProductHolder.txtBoxUnity.setUnityStyle(product.box != true)

        // Holders are reused, so a row without a layer clears the layer text of whatever item was
        // bound there before.
        if (product.layer != null) {
            // Converting to Long formats the layer as a whole number, giving text such as
            // 2ªCamada.
            val layer = product.layer!!.toLong()
            driverProductHolder.productLayer.text = "${layer}ªCamada"
        } else {
            driverProductHolder.productLayer.text = ""
        }
    }

    /**
     * Picks the box or unit string and appends the matching plural suffix only when quantity is
     * above 1. For example, a box product with quantity 3 gets the box string plus sufix_box,
     * while quantity 1, 0 or a negative value gets no suffix. A null box counts as a unit.
     */
    private fun getUnityFromProduct(product: DriverProduct, context: Context): String {
        var unityName = if (product.box == true) {
            context.resources.getString(R.string.box)
        } else {
            context.resources.getString(R.string.unity)
        }

        val sufix = if (product.box == true) {
            context.resources.getString(R.string.sufix_box)
        } else {
            context.resources.getString(R.string.sufix_unity)
        }

        unityName += if (product.quantity > 1) {
            sufix
        } else {
            ""
        }

        return unityName
    }

    /**
     * Holds references to the row's child views so that binding does not repeat findViewById
     * lookups.
     */
    class ProductHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val productName: TextView = itemView.findViewById(R.id.product_name)
        val txtBay: TextView = itemView.findViewById(R.id.txt_product_bay)
        val txtBoxUnity: TextView = itemView.findViewById(R.id.txt_box_unity)
        val quantity: TextView = itemView.findViewById(R.id.quantity_product)
        val image: ImageView = itemView.findViewById(R.id.image)
        val linearProductName: LinearLayout = itemView.findViewById(R.id.linear_product_name)
        val productLayer: TextView = itemView.findViewById(R.id.txt_product_layer)
    }

}
