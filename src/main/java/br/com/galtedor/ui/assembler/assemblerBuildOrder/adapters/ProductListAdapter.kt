/*
 * Shows a fixed list of products as RecyclerView rows: each row's holder inflates its own layout,
 * the adapter hands it the product at the row's position, and bindView fills in the name and loads
 * the image with Glide. The single checked flag given at construction decides whether every row
 * shows its check icon or none does.
 */
package br.com.galtedor.ui.assembler.assemblerBuildOrder.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import br.com.galtedor.R
import br.com.galtedor.models.Product

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

/**
 * checked applies to the whole list, not to individual products, so a mixed checked/unchecked list
 * needs separate adapters.
 */
class ProductListAdapter(private var productList: List<Product>, private var checked: Boolean): RecyclerView.Adapter<ProductListAdapter.ProductViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProductViewHolder {
        return ProductViewHolder(parent)
    }

    override fun onBindViewHolder(holder: ProductViewHolder, position: Int) {
        holder.bindView(productList[position]);
    }

    override fun getItemCount(): Int {
        return productList.size
    }

    inner class ProductViewHolder(parent: ViewGroup): RecyclerView.ViewHolder( LayoutInflater.from(parent.context ).inflate(R.layout.view_order_product_list_item, parent, false)) {
        private val image: ImageView = itemView.findViewById(R.id.image)
        private val name: TextView = itemView.findViewById(R.id.name)
        private val icon: ImageView = itemView.findViewById(R.id.icon)

        fun bindView(product: Product) {
            name.text = product.product


            // The placeholder drawable shows both while the image loads and when loading fails;
            // dontAnimate turns off Glide's transition when the image replaces it.
            val options = RequestOptions()
            options.placeholder(R.drawable.placeholder)
            options.error(R.drawable.placeholder)
            options.dontAnimate()

            // override makes Glide decode the image at 1080x600 pixels instead of the ImageView's
            // measured size.
            Glide.with( itemView.context )
                    .load( product.image )
                    .override( 1080, 600 )
                    .apply( options )
                    .into( image )
            // INVISIBLE rather than GONE keeps the icon's space, so rows are laid out the same
            // whether or not the flag is set.
            icon.visibility = if (checked) View.VISIBLE else View.INVISIBLE
        }
    }
}
