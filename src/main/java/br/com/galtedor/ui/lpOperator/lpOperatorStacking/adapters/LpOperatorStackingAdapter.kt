/*
 * Shows the products to be stacked as cards with name, box count, layers, image and a checkbox,
 * and enables the finalize button only once every row is checked. The adapter makes a
 * ProductViewHolder per row, and bindView fills it from a Product, using getUnityFromProduct to
 * pick singular or plural box wording for the label. State is shared three ways: each Product's
 * check flag, the static finalizedProducts counter on LpOperatorStackingActivity, and the finalize
 * button passed in. Every checkbox click changes the counter and then compares it with the list
 * size to set the button's enabled state and color.
 */
package br.com.galtedor.ui.lpOperator.lpOperatorStacking.adapters

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.widget.CompoundButtonCompat
import androidx.recyclerview.widget.RecyclerView

import br.com.galtedor.R
import br.com.galtedor.models.Product
import br.com.galtedor.ui.lpOperator.lpOperatorStacking.LpOperatorStackingActivity
import br.com.galtedor.utils.ApplicationSingleton

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

/**
 * The product list is fixed at construction, and finalizeButton is changed from inside row click
 * handlers, so it must outlive the adapter's rows.
 */
class LpOperatorStackingAdapter (
        private val products: List<Product>,
        private val finalizeButton: Button

) : RecyclerView.Adapter<LpOperatorStackingAdapter.ProductViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LpOperatorStackingAdapter.ProductViewHolder {
        return ProductViewHolder(parent)
    }

    override fun getItemCount() = products.size

    override fun onBindViewHolder(holder: ProductViewHolder, position: Int) {
        val product = products[position]
        holder.bindView(product)
    }

    /**
     * Builds the box word from string resources, adding the plural suffix only when quantity is
     * above 1: quantity 3 gives box plus sufix_box, while 1 or 0 gives box alone. quantity must be
     * non-null, since the !! throws NullPointerException otherwise.
     */
    private fun getUnityFromProduct(product: Product, context: Context) : String {
        var unity = ""
        val box = context.resources.getString(R.string.box)
        val sufixBox = context.resources.getString(R.string.sufix_box)
        when (product.quantity!! > 1) {
            true -> {
                unity = "$box$sufixBox"
            }
            false -> {
                unity = box
            }
        }

        return unity
    }

    inner class ProductViewHolder(private val parent: ViewGroup) : RecyclerView.ViewHolder
        (LayoutInflater.from(parent.context).inflate(R.layout.lp_operator_stacking_item_list, parent, false)){

        private val image: ImageView = itemView.findViewById(R.id.image)
        private val product: TextView = itemView.findViewById(R.id.product_text)
        private val boxesLabel: TextView = itemView.findViewById(R.id.boxes_label_text)
        // This is captured in the holder's initializer before any bind overwrites the label. A
        // reused holder therefore still formats from the layout's pattern and not from an already
        // formatted text.
        private val boxesLabelPattern: String = boxesLabel.text.toString()
        private val boxes: TextView = itemView.findViewById(R.id.boxes_text)
        private val layers: TextView = itemView.findViewById(R.id.layers_text)
        private val unityIdentifier: FrameLayout = itemView.findViewById(R.id.stall_unity_identifier)
        private val checkbox: CheckBox = itemView.findViewById(R.id.checkbox)
        private val linearTitle: LinearLayout = itemView.findViewById(R.id.linearTitle)

        fun bindView(product: Product) {
            this.product.text = product.product
            // The label's layout text, read once when the holder is created, is used as the format
            // pattern.
            val boxesText = java.lang.String.format (boxesLabelPattern, getUnityFromProduct(product, parent.context))
            this.boxesLabel.text = boxesText
            this.boxes.text = product.quantity.toString()
            this.layers.text = product.layer.toString()
            val gradientDrawable = GradientDrawable().apply {
                setColor(parent.resources.getColor(R.color.colorPrimary))
                // cornerRadii takes x/y pairs for top-left, top-right, bottom-right and
                // bottom-left, so the title gets 30 px rounded top corners and square bottom
                // corners.
                cornerRadii = floatArrayOf(30f, 30f, 30f, 30f, 0f, 0f, 0f, 0f)
            }
            linearTitle.background = gradientDrawable


            // The checked state is kept in isActivated and mirrored in isChecked, and is restored from
            // product.check on every bind because holders are reused.
            checkbox.isActivated = product.check == true
            checkbox.isChecked = product.check == true
            // Color.parseColor reads ApplicationSingleton.colorPrimary as a color string and
            // throws IllegalArgumentException if it cannot parse it. Older versions need
            // CompoundButtonCompat to apply the tint.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                CompoundButtonCompat.setButtonTintList(checkbox, ColorStateList.valueOf(Color.parseColor(ApplicationSingleton.colorPrimary)))
            } else {
                checkbox.buttonTintList = ColorStateList.valueOf(Color.parseColor(ApplicationSingleton.colorPrimary))
            }

            // The listener is set again on every bind, so it always acts on the product currently
            // shown in this holder. It flips isActivated, moves the shared counter up or down to
            // match, and flips product.check so a later rebind shows the same state.
            checkbox.setOnClickListener {
                it.isActivated = !it.isActivated
                if (it.isActivated) {
                    LpOperatorStackingActivity.finalizedProducts ++
                } else {
                    LpOperatorStackingActivity.finalizedProducts --
                }
                product.check = !(product.check == true)


                // Example: with 4 products and 3 checked, the counter is 3, so the button stays
                // disabled and grayed. Checking the fourth makes it 4, which equals products.size,
                // so the button is enabled and colored primary.
                if (LpOperatorStackingActivity.finalizedProducts == products.size) {
                    finalizeButton.isEnabled = true
                    finalizeButton.setBackgroundColor(parent.resources.getColor(R.color.colorPrimary))
                } else {
                    finalizeButton.isEnabled = false
                    finalizeButton.setBackgroundColor(parent.resources.getColor(R.color.primary_disabled))
                }

            }

            val url = product.image
            val options = RequestOptions()
                .placeholder(R.drawable.placeholder)
                .error(R.drawable.placeholder)
                .dontAnimate()

            // Glide loads product.image into the row image and shows the placeholder drawable
            // while loading and when loading fails. dontAnimate shows the result without a
            // transition.
            Glide.with(itemView.context)
                .load(url)
                .apply(options)
                .into(image)
        }
    }
}
