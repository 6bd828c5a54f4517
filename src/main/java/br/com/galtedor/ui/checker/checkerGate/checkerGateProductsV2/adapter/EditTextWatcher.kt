package br.com.galtedor.ui.checker.checkerGate.checkerGateProductsV2.adapter

import android.text.Editable
import android.text.TextWatcher
import br.com.galtedor.models.Product

/**
 * Keeps the product tagged on the row's quantity field in step with its text: a number is stored
 * as quantityTyped, an empty field stores null.
 */
class EditTextWatcher(private val holder: CheckerGateProductsV2Adapter.CheckerGateProductsV2ViewHolder) : TextWatcher {

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) { }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) { }

    override fun afterTextChanged(s: Editable?) {
        (holder.editTextQuantity.tag as? Product)?.quantityTyped = s?.toString()?.toIntOrNull()
    }
}
