package br.com.galtedor.ui.checker.checkerGate.checkerGateProductsV2.adapter

import android.text.Editable
import android.text.TextWatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Reacts to the user's typing only (the adapter detaches it while binding): each change restarts
 * the adapter's job that closes the keyboard after the typing pauses.
 */
class EditTextListener(
    private val adapter: CheckerGateProductsV2Adapter,
    private val holder: CheckerGateProductsV2Adapter.CheckerGateProductsV2ViewHolder
) : TextWatcher {

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) { }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) { }

    override fun afterTextChanged(s: Editable?) {
        adapter.qtdPrdOnTypesJob?.cancel()
        adapter.qtdPrdOnTypesJob = CoroutineScope(Dispatchers.Default).launch {
            hideKeyboardOnMain(holder)
        }
    }
}
