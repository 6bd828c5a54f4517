package br.com.galtedor.ui.checker.base.adapter

import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.paging.PagingDataAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import br.com.galtedor.R
import br.com.galtedor.ext.hideKeyboard
import br.com.galtedor.ext.toast
import br.com.galtedor.models.ProductNotFound
import br.com.galtedor.utils.OnSingleClickListener
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

/**
 * Esse adaptador é utilizado para selecionar produtos não encontrados.
 */
class ProductNotFoundLoadPagedAdapter(private val listener: OnSelectProductClick) :
    PagingDataAdapter<ProductNotFound, ProductNotFoundLoadPagedAdapter.LoadPagedViewHolder>(
        REPO_COMPARATOR
    ) {

    /**
     * Ele desmarca o produto selecionado da lista.
     */
    fun removeCheckOfProduct(product: ProductNotFound) {
        // Matches on both product_id and name; only the first match is unchecked, then it stops.
        snapshot().items.forEachIndexed { index, selected ->
            if (selected.product_id == product.product_id && selected.name == product.name) {
                selected.isSelected = false
                notifyItemChanged(index)
                return
            }
        }
    }

    /**
     * O mesmo verifica a posição de um produto na lista do próprio adaptador
     */
    fun getProductPosition(productNotFound: ProductNotFound): Int {
        // Searches only items already loaded into the snapshot; unloaded pages are not seen.
        snapshot().items.forEachIndexed { index, selected ->
            if (selected.product_id == productNotFound.product_id && selected.name == productNotFound.name)
                return index
        }
        // Returns 0 when the product is not in the loaded snapshot, which is the same as a match
        // at the first position.
        return 0
    }

    // Pega o item atual da lista e seta os conteúdos referentes ao produto
    override fun onBindViewHolder(holder: LoadPagedViewHolder, position: Int) {
        val item = getItem(position)
        item?.let { holder.bindView(it, listener) }
    }

    // Cria e retorna a viewHolder do item da lista
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LoadPagedViewHolder {
        // Watcher and colors are set once per created holder, not on each bind, so recycling does
        // not stack watchers.
        return LoadPagedViewHolder(parent).apply {
            setupTextWatchers()
            setupCompanyColor()
        }
    }

    // Comparador para motrar diferenças de objetos produto na lista usando paging library
    companion object {
        private val REPO_COMPARATOR = object : DiffUtil.ItemCallback<ProductNotFound>() {
            override fun areItemsTheSame(
                oldItem: ProductNotFound,
                newItem: ProductNotFound
            ): Boolean =
                oldItem.product_id == newItem.product_id

            override fun areContentsTheSame(
                oldItem: ProductNotFound,
                newItem: ProductNotFound
            ): Boolean =
                oldItem == newItem
        }
    }

    // Interface que indica quem irá tratar os itens do recyclerview
    interface OnSelectProductClick {
        fun onAddButtonClick(product: ProductNotFound)
        fun verifyProductAlreadyIn(product: ProductNotFound): Boolean
    }

    inner class LoadPagedViewHolder(val parent: ViewGroup) : RecyclerView.ViewHolder(
        LayoutInflater.from(parent.context)
            .inflate(R.layout.item_checker_select_product_not_found, parent, false)
    ) {
        // Recuperador de views do item
        private val productPhoto: ImageView =
            itemView.findViewById(R.id.imageViewSelectProductNotFoundProductPhoto)
        private val addButton: ImageButton =
            itemView.findViewById(R.id.buttonAddProductNotFound)
        val qtd: EditText =
            itemView.findViewById(R.id.editTextSelectProductNotFoundQtd)
        private val bottomBackground: ConstraintLayout =
            itemView.findViewById(R.id.constraintLayoutSelectProductNotFoundFoundContainer)
        private val productName: TextView =
            itemView.findViewById(R.id.textViewSelectProductNotFoundProductName)
        val switch: SwitchCompat =
            itemView.findViewById(R.id.switchCheckerSelectProductNotFound)

        // Configura textwachers do EditText (pega o valor digitado e salvar no objeto bindado para controle)
        fun setupTextWatchers() {
            qtd.addTextChangedListener(QuantityTextWatcher(qtd))
        }

        // Configura listeners de View
        private fun setupListener(found: ProductNotFound, click: OnSelectProductClick) {
            // The tag points the shared QuantityTextWatcher at the currently bound product, so
            // typed quantities are written to it.
            qtd.tag = found
            // The previous listener is removed before the switch takes this product's type, so
            // binding does not report a change.
            switch.setOnCheckedChangeListener(null)
            switch.isChecked = found.isBoxType
            // The listener is replaced on every bind, so a recycled holder never reports for its
            // previous product.
            switch.setOnCheckedChangeListener { buttonView, isChecked ->
                // Parâmetro isChecked para o switch e tipo de produto (fechado ou aberto)
                val alreadyIn =
                    click.verifyProductAlreadyIn(found.copy(isBoxType = isChecked))

                // Método que configura estado do switch
                handleSwitchOnProductByAddButton(alreadyIn, found, isChecked)
            }
            // Ao clicar no ícone de adição do item (add)
            addButton.setOnClickListener(object : OnSingleClickListener() {
                override fun onSingleClick(v: View) {
                    // Text that is not a plain integer, such as an overflowing value, is treated
                    // as no quantity.
                    if (qtd.text.toString().isEmpty() || (qtd.text.toString().toIntOrNull() ?: 0) == 0) {
                        parent.context.toast("Insira a quantidade")
                    } else {
                        val verify = click.verifyProductAlreadyIn(
                            found.copy(isBoxType = switch.isChecked)
                        )
                        // Insere o produto na lista de produto encontrados (desde que não esteja lá)
                        if (!verify) {
                            // Limpa foco do quantity
                            qtd.clearFocus()
                            // hideKeyboard here is the imported extension, not a member of this
                            // holder.
                            hideKeyboard(qtd)
                            // Marca esse is verdadeiro para colocar o dado preenchido no quantity na lista.
                            found.isSelected = true
                            // Chama o listener com o produto selecionado
                            click.onAddButtonClick(
                                found.copy(isBoxType = switch.isChecked)
                            )
                            parent.context.toast("Produto adicionado!")
                        }
                    }
                }
            })
        }

        // Método que configura estado do switch
        private fun handleSwitchOnProductByAddButton(
            alreadyIn: Boolean,
            found: ProductNotFound,
            checked: Boolean
        ) {
            // When the chosen type is free, the product takes the new type and the quantity is
            // cleared.
            if (!alreadyIn) {
                found.isBoxType = checked
                qtd.setText("")
            } else {
                // Flipping the switch back re-enters this listener with the opposite value, which
                // is checked again.
                switch.isChecked = !checked
            }
        }

        // Preenche as views com as informações do produto
        private fun setupFields(found: ProductNotFound) {
            // Cleared first because recycled views keep old text; only selected products show
            // their saved quantity.
            qtd.setText("")
            if (found.isSelected) {
                qtd.setText(found.quantity.toString())
                // Puts the cursor after the last digit, e.g. quantity 12 gives selection 2.
                qtd.setSelection(found.quantity.toString().length)
            }
            // The switch already holds this value from setupListener, so this does not fire the
            // listener during bind.
            switch.isChecked = found.isBoxType

            // Configura o carregamento da imagem do produto
            val options = RequestOptions()
                .placeholder(R.drawable.placeholder)
                .error(R.drawable.placeholder)
                .dontAnimate()
            Glide.with(itemView.context).load(found.image).apply(options).into(productPhoto)
            productName.text = found.name
        }

        // Configura cores utilizando a cor primária com background
        fun setupCompanyColor() {
            bottomBackground.setBackgroundColor(
                parent.resources.getColor(
                    R.color.colorPrimary
                )
            )
            addButton.background = GradientDrawable().apply {
                setColor(parent.resources.getColor(R.color.colorPrimary))
                shape = GradientDrawable.OVAL
            }
        }

        // Método responsável por preencher view's e configurar listeners
        fun bindView(product: ProductNotFound, action: OnSelectProductClick) {
            // Listeners are set before fields so the tag points at this product before setText
            // triggers the watcher.
            setupListener(product, action)
            setupFields(product)
        }
    }
}
