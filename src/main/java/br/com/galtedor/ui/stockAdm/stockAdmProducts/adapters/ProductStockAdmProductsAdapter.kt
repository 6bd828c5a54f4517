/*
 * Shows an editable list of products in the stock-administration screen, one row per product with
 * its package name, address, integration code, fragility, name and picture. Each row is a
 * ProductHolder that fills its views from a Product and looks up the package name in listPackages
 * by package_id. Edit clicks go to the screen's view, and save clicks may go to the presenter.
 * Cancel and save switch the row back through cancelEdit. update merges new products into the
 * current list by id and redraws every row.
 */
package br.com.galtedor.ui.stockAdm.stockAdmProducts.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import br.com.galtedor.R
import br.com.galtedor.models.Package
import br.com.galtedor.models.Product
import br.com.galtedor.ui.stockAdm.stockAdmProducts.StockAdmProductsContract

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

import kotlinx.android.synthetic.main.view_product_list_stock_adm_products.view.*

class ProductStockAdmProductsAdapter(private var productList: List<Product>,
                                     private val view: StockAdmProductsContract.View,
                                     private val listPackages: List<Package>,
                                     private val presenter: StockAdmProductsContract.Presenter)
    : RecyclerView.Adapter<ProductStockAdmProductsAdapter.ProductHolder>() {

    // Index into listPackages that saveUpdateProduct uses to pick the package; it starts at 0.
    private var positionPackage = 0

    override fun onCreateViewHolder(parent: ViewGroup, i: Int): ProductHolder {
        return ProductHolder(parent)
    }

    override fun onBindViewHolder(holder: ProductHolder, i: Int) {
        holder.bindView(productList[i])
    }

    // Inner, so rows can reach listPackages, view, presenter and positionPackage; the row layout
    // is inflated with attachToRoot false because RecyclerView attaches it itself.
    inner class ProductHolder(private val parent: ViewGroup) : RecyclerView.ViewHolder(
        LayoutInflater.from(parent.context).inflate(
            R.layout.view_product_list_stock_adm_products, parent, false
        )
    ) {
        /**
         * Left non-private because cancelEdit, in the adapter, changes this field's enabled state
         * and the buttons' visibility.
         */
        val packageProduct: TextView = itemView.txt_package_product
        private val productAddress: TextView = itemView.txt_address_product
        private val productIntegrationCode: TextView = itemView.txt_integration_code
        private val productFragility: TextView = itemView.txt_fragility
        private val productName: TextView = itemView.product_name
        val btnEdit: Button = itemView.btn_edit_product
        val btnSave: Button = itemView.btn_save_product
        val btnCancel: Button = itemView.btn_cancel_product
        private val image: ImageView = itemView.image_product

        fun bindView(product: Product) {
            // If no package matches product.package_id the result is null, so the package text is
            // set to null and shows empty.
            val packageProductId = listPackages.firstOrNull { package1 ->
                package1.id == product.package_id
            }
            packageProduct.text = packageProductId?.name
            productName.text = product.name
            productAddress.text = product.address
            productIntegrationCode.text = product.integration_id
            productFragility.text = product.fragility

            val image = product.image
            // The placeholder shows while loading and also when the load fails; dontAnimate keeps
            // recycled rows from fading in.
            val options = RequestOptions()
                .placeholder(R.drawable.placeholder)
                .error(R.drawable.placeholder)
                    .dontAnimate()

            Glide.with(itemView.context).load(image).apply(options).into(this.image)

            // Listeners are set again on every bind because holders are recycled, so each click
            // must capture the product now shown.
            btnEdit.setOnClickListener {
                view.onItemClickEdit(product, listPackages)
            }

            btnCancel.setOnClickListener {
                cancelEdit(this, positionPackage)
            }

            btnSave.setOnClickListener {
                saveUpdateProduct(this, positionPackage, product)
            }
        }
    }

    // Puts the row back in read mode: edit shown, save and cancel hidden, package field disabled.
    private fun cancelEdit(holder: ProductHolder, i: Int) {

        holder.btnEdit.visibility = View.VISIBLE
        holder.btnCancel.visibility = View.GONE
        holder.btnSave.visibility = View.GONE

        holder.packageProduct.isEnabled = false

    }

    private fun saveUpdateProduct(holder: ProductHolder, i: Int, p: Product) {

        // When the index differs from positionPackage, the product's package_id is set to the
        // package at positionPackage and the presenter is asked to save it; otherwise the row just
        // leaves edit mode.
        if (i != positionPackage) {
            p.apply {
                package_id = listPackages[positionPackage].id
            }
            presenter.updateProduct(p)
        } else {
            cancelEdit(holder, i)
        }
    }

    override fun getItemCount() = productList.size

    fun update(list: List<Product>) {

        // distinctBy keeps the first item for each id, so existing entries win over incoming ones,
        // e.g. ids [1,2] plus [2,3] give [1,2,3] with the old 2.
        productList = productList.toMutableList().apply {
            addAll(list)
        }.distinctBy { it.id }

        notifyDataSetChanged()
    }
}
