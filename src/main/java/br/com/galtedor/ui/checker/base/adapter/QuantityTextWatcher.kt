package br.com.galtedor.ui.checker.base.adapter

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import br.com.galtedor.models.ProductNotFound

// TextWatcher de quantidade. Ele é colocado em um EditText.
class QuantityTextWatcher(private val editText: EditText) : TextWatcher {
    // Quando o texto é modificado ele lê e salva o valor digitado
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // Empty text, and text that is not a plain integer such as an overflowing value, is
        // ignored, so the tagged product keeps its previous quantity.
        val str: String? = s?.toString()
        // Assumes the tag is a ProductNotFound; typing before the first bind would fail the cast.
        str?.takeIf { it.isNotEmpty() }?.toIntOrNull()?.let {
            (editText.tag as ProductNotFound).quantity = it
        }
    }
    override fun afterTextChanged(s: Editable?) {}
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
}
