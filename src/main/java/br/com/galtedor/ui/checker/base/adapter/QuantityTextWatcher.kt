package br.com.galtedor.ui.checker.base.adapter

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import br.com.galtedor.models.ProductNotFound

// TextWatcher de quantidade. Ele é colocado em um EditText.
class QuantityTextWatcher(private val editText: EditText) : TextWatcher {
    // Quando o texto é modificado ele lê e salva o valor digitado
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // Empty text is ignored, so clearing the field keeps the previous quantity on the tagged
        // product.
        val str: String? = s?.toString()
        // Assumes the tag is a ProductNotFound; typing before the first bind would fail the cast.
        str?.takeIf { it.isNotEmpty() }?.let {
            (editText.tag as ProductNotFound).quantity = Integer.parseInt(it)
        }
    }
    override fun afterTextChanged(s: Editable?) {}
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
}
