/*
 * Shows a list of Package rows whose ballast, height, weight, units-per-box and full-pallet fields
 * start read-only and become editable when the row's edit button is pressed. A row's save button
 * compares the typed texts with the bound Package. If any differ, it writes the new values into
 * that same object and passes it to presenter.updatePackage; if none differ, it takes the cancel
 * path, which restores the texts and leaves edit mode. The shared df formatter is switched to the
 * "0.00" pattern while binding and is then used both to display numbers and to detect changes,
 * while the Mask watcher reformats the height field as it is typed. update merges further items
 * into the list without repeating ids.
 */
package br.com.galtedor.ui.stockAdm.stockAdmPackages.adapters

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Paint
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import br.com.galtedor.R
import br.com.galtedor.ext.hideKeyboard
import br.com.galtedor.models.Package
import br.com.galtedor.ui.stockAdm.stockAdmPackages.StockAdmPackagesContract
import java.lang.ref.WeakReference
import java.math.BigDecimal
import java.text.DecimalFormat
import java.text.NumberFormat
import java.util.Locale

/**
 * Holds the displayed list in a var so update can replace it with a merged copy; rows read it by
 * position.
 */
class PackageStockAdmAdapter(
    private var packageList: List<Package>,
    private val presenter: StockAdmPackagesContract.Presenter
) : RecyclerView.Adapter<PackageStockAdmAdapter.PackageViewHolder>() {

    /**
     * Created as a US currency format, but bindView applies the plain "0.00" pattern to it on
     * every bind, so cancelEdit and saveUpdatePackage, which run only after a row was bound,
     * format without a symbol; for example 2.5 becomes "2.50".
     */
    private val df: NumberFormat = NumberFormat.getCurrencyInstance(Locale.US)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        PackageViewHolder(parent)

    override fun onBindViewHolder(holder: PackageViewHolder, position: Int) {
        holder.bindView(packageList[position])
    }

    /**
     * Switches one row into edit mode: swaps the edit button for save and cancel, underlines the
     * five fields, replaces the TYPE_NULL input type set in bindView with numeric input, and opens
     * the soft keyboard on the ballast field, which gets focus.
     */
    private fun enableEdit(holder: PackageViewHolder) {
        holder.btnEdit.visibility = View.GONE
        holder.btnSave.visibility = View.VISIBLE
        holder.btnCancel.visibility = View.VISIBLE
        holder.ballastPackage.paintFlags = holder.ballastPackage.paintFlags or Paint.UNDERLINE_TEXT_FLAG
        holder.ballastPackage.requestFocus()
        holder.ballastPackage.inputType = InputType.TYPE_CLASS_NUMBER
        val imm = holder.parent.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(holder.ballastPackage, InputMethodManager.SHOW_IMPLICIT)
        holder.heightPackage.paintFlags = holder.heightPackage.paintFlags or Paint.UNDERLINE_TEXT_FLAG
        // The other fields select their whole text when focused, so a typed value replaces the old
        // one.
        holder.heightPackage.setSelectAllOnFocus(true)
        holder.heightPackage.inputType = InputType.TYPE_CLASS_NUMBER
        holder.weightPackage.paintFlags = holder.weightPackage.paintFlags or Paint.UNDERLINE_TEXT_FLAG
        holder.weightPackage.setSelectAllOnFocus(true)
        holder.weightPackage.inputType = InputType.TYPE_CLASS_NUMBER
        holder.unityPerBox.paintFlags = holder.unityPerBox.paintFlags or Paint.UNDERLINE_TEXT_FLAG
        holder.unityPerBox.setSelectAllOnFocus(true)
        holder.unityPerBox.inputType = InputType.TYPE_CLASS_NUMBER
        holder.fullPallet.paintFlags = holder.fullPallet.paintFlags or Paint.UNDERLINE_TEXT_FLAG
        holder.fullPallet.setSelectAllOnFocus(true)
        holder.fullPallet.inputType = InputType.TYPE_CLASS_NUMBER
    }

    /**
     * Leaves edit mode and writes the given strings back into the fields; setting paintFlags to 0
     * clears the underline added by enableEdit together with any other flags.
     */
    private fun cancelEdit(
        holder: PackageViewHolder,
        oldBallast: String,
        oldHeight: String,
        oldWeight: String,
        oldUnityPerBox: String,
        oldFullPallet: String,
        view: View
    ) {
        holder.btnEdit.visibility = View.VISIBLE
        holder.btnSave.visibility = View.GONE
        holder.btnCancel.visibility = View.GONE
        holder.ballastPackage.setText(oldBallast)
        holder.ballastPackage.clearFocus()
        holder.ballastPackage.paintFlags = 0
        holder.weightPackage.setText(oldWeight)
        holder.weightPackage.clearFocus()
        holder.weightPackage.paintFlags = 0
        holder.unityPerBox.setText(oldUnityPerBox)
        holder.unityPerBox.clearFocus()
        holder.unityPerBox.paintFlags = 0
        holder.fullPallet.setText(oldFullPallet)
        holder.fullPallet.clearFocus()
        holder.fullPallet.paintFlags = 0
        // The cancel button builds oldHeight with toString on a nullable height, so a missing
        // height arrives as the text "null" and is shown as 0.00; other values go through df, so
        // "2.5" becomes "2.50", and the Mask attached to the field then reformats that text.
        if (oldHeight == "null") {
            holder.heightPackage.setText(df.format(0L))
        } else {
            holder.heightPackage.setText(df.format(oldHeight.toFloat()))
        }
        holder.heightPackage.clearFocus()
        holder.heightPackage.paintFlags = 0
        hideKeyboard(view)
    }

    /**
     * Ends edit mode for a row and decides whether anything changed by comparing each field's text
     * with what df or toString produces for the bound Package.
     */
    private fun saveUpdatePackage(
        holder: PackageViewHolder,
        packageStockAdm: Package,
        view: View
    ) {
        val newBallast =  holder.ballastPackage.text.toString()
        // The Mask inserts thousands separators, so commas are removed before comparing and
        // parsing; "1,234.50" becomes "1234.50", which matches df.format(1234.5).
        val newHeight = holder.heightPackage.text.toString().replace(",", "")
        val newWeight = holder.weightPackage.text.toString()
        val newUnityPerBox = holder.unityPerBox.text.toString()
        val newFullPallet = holder.fullPallet.text.toString()
        var isNeededSave = false
        holder.btnEdit.visibility = View.VISIBLE
        holder.btnSave.visibility = View.GONE
        holder.btnCancel.visibility = View.GONE
        holder.ballastPackage.background = null
        holder.heightPackage.background = null
        // One differing field is enough to mark the row for saving; an unchanged row goes to
        // cancelEdit instead.
        if (newBallast != packageStockAdm.ballast.toString() ||
            newHeight != df.format(packageStockAdm.height ?: 0.0) ||
            newWeight != df.format(packageStockAdm.weight ?: 0.0) ||
            newUnityPerBox != packageStockAdm.units_per_box.toString() ||
            newFullPallet != packageStockAdm.full_pallet.toString()) {
            isNeededSave = true
        }
        val imm = holder.parent.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
        // Empty fields get defaults instead of being parsed: 1 for ballast, height and weight, 0
        // for units per box and full pallet.
        if (isNeededSave) {
            if (holder.ballastPackage.text.toString().isEmpty()) {
                packageStockAdm.ballast = 1
            } else {
                packageStockAdm.ballast = newBallast.toInt()
            }
            if (holder.heightPackage.text.toString().isEmpty()) {
                packageStockAdm.height = 1f
            } else {
                packageStockAdm.height = newHeight.toFloat()
            }
            if (holder.weightPackage.text.toString().isEmpty()) {
                packageStockAdm.weight = 1f
            } else {
                packageStockAdm.weight = newWeight.toFloat()
            }
            if (holder.unityPerBox.text.toString().isEmpty()) {
                packageStockAdm.units_per_box = 0
            } else {
                packageStockAdm.units_per_box = newUnityPerBox.toInt()
            }
            if (holder.fullPallet.text.toString().isEmpty()) {
                packageStockAdm.full_pallet = 0
            } else {
                packageStockAdm.full_pallet = newFullPallet.toInt()
            }
            // The bound Package is changed in place, so the adapter's list already holds the new
            // values and a later cancel on this row restores these rather than the values from
            // before the save.
            presenter.updatePackage(packageStockAdm)
        } else {
            // Nothing changed, so the current texts are written back as they are, which mainly
            // clears focus, underline and the keyboard.
            cancelEdit(
                holder,
                newBallast,
                newHeight,
                newWeight,
                newUnityPerBox,
                newFullPallet,
                view
            )
        }
    }

    override fun getItemCount() = packageList.size

    /**
     * Appends the incoming list after the current one and keeps only the first Package per id, so
     * a row already shown wins over an incoming item with the same id; ids [1,2] plus [2,3] give
     * [1,2,3] with the old 2. Packages with a null id collapse into the first such one, because
     * the set accepts null only once.
     */
    fun update(list: List<Package>) {
        val l1 = packageList.toMutableList()
        l1.addAll(list)
        val setTitles = HashSet<Long?>()
        val filtered = ArrayList<Package>()
        l1.forEach {
            if (setTitles.add(it.id)) {
                filtered.add(it)
            }
        }
        packageList = filtered
        // Every row is rebound, since the merged list is not compared with the old one.
        notifyDataSetChanged()
    }

    // Formats the typed digits as a two-decimal amount without the currency symbol.
    inner class Mask(editText: EditText) : TextWatcher {
        /**
         * Held weakly so the watcher alone does not keep the EditText reachable.
         */
        private val editTextWeakReference: WeakReference<EditText> = WeakReference(editText)
        @SuppressLint("ConstantLocale")
        private lateinit var locale: Locale

        override fun beforeTextChanged(
            s: CharSequence,
            start: Int,
            count: Int,
            after: Int
        ) {}

        override fun onTextChanged(
            s: CharSequence,
            start: Int,
            before: Int,
            count: Int
        ) {}

        override fun afterTextChanged(editable: Editable) {
            locale = Locale.US

            val editText = editTextWeakReference.get() ?: return
            // The watcher detaches itself before setText and reattaches afterwards; otherwise its
            // own setText would call afterTextChanged again and again.
            editText.removeTextChangedListener(this)

            // Empty text is left as it is, so the field can still be cleared.
            if (editable.isNotEmpty()) {
                // Each typed digit shifts the amount one place left: "123.45" followed by 6 is
                // "123.456", which parses to 1234.56 and is shown as "1,234.56" with the cursor
                // moved to the end.
                val parsed = parseToBigDecimal(editable.toString(), locale)
                val formatted = NumberFormat.getCurrencyInstance(locale).format(parsed)

                // Strips the dollar sign that the US currency format adds, leaving grouping commas
                // and two decimals.
                val replaced = formatted.replace("$", "")

                editText.setText(replaced)
                editText.setSelection(replaced.length)
            }
            editText.addTextChangedListener(this)
        }

        /**
         * Drops the currency symbol, commas, dots and whitespace so only digits remain, then reads
         * them as cents: "12345" becomes 12345.00 divided by 100, which is 123.45, with floor
         * rounding keeping two decimals.
         */
        private fun parseToBigDecimal(value: String, locale: Locale): BigDecimal {
            val replaceable = String.format(
                "[%s,.\\s]",
                NumberFormat.getCurrencyInstance(locale).currency.symbol
            )
            val cleanString = value.replace(replaceable.toRegex(), "")
            return BigDecimal(cleanString).setScale(2, BigDecimal.ROUND_FLOOR).divide(BigDecimal(100), BigDecimal.ROUND_FLOOR)
        }
    }

    /**
     * Inflates one row and exposes its fields and buttons to the adapter's edit, cancel and save
     * methods; the name label is set only in bindView.
     */
    inner class PackageViewHolder(
        val parent: ViewGroup
    ) : RecyclerView.ViewHolder(
        LayoutInflater.from(
            parent.context
        ).inflate(R.layout.view_package_stock_adm_adapter, parent, false)) {

        val ballastPackage: EditText = itemView.findViewById(R.id.edt_package_ballast)
        val heightPackage: EditText = itemView.findViewById(R.id.edt_package_height)
        private val namePackage: TextView = itemView.findViewById(R.id.package_name)
        val weightPackage: EditText = itemView.findViewById(R.id.edt_package_weight)
        val unityPerBox: EditText = itemView.findViewById(R.id.edt_package_unit_box)
        val fullPallet: EditText = itemView.findViewById(R.id.edt_package_full_pallet)
        val btnEdit: Button = itemView.findViewById(R.id.btn_edit_package)
        val btnSave: Button = itemView.findViewById(R.id.btn_save_package)
        val btnCancel: Button = itemView.findViewById(R.id.btn_cancel_package)

        /**
         * Shows one Package read-only: the fields get no background and TYPE_NULL input until
         * enableEdit, and df gets the "0.00" pattern first because every row shares it.
         */
        fun bindView(packageStockAdm: Package) {

            (df as DecimalFormat).applyPattern("0.00")

            namePackage.text = packageStockAdm.name
            ballastPackage.setText(packageStockAdm.ballast.toString())
            ballastPackage.background = null
            ballastPackage.inputType = InputType.TYPE_NULL
            unityPerBox.setText(packageStockAdm.units_per_box.toString())
            unityPerBox.background = null
            unityPerBox.inputType = InputType.TYPE_NULL
            weightPackage.setText(df.format(packageStockAdm.weight ?: 0.0))
            weightPackage.background = null
            weightPackage.inputType = InputType.TYPE_NULL
            fullPallet.setText(packageStockAdm.full_pallet.toString())
            fullPallet.background = null
            fullPallet.inputType = InputType.TYPE_NULL
            // A null height is displayed as 0.00.
            if (packageStockAdm.height != null) {
                heightPackage.setText(df.format(packageStockAdm.height))
            } else {
                heightPackage.setText(df.format(0L))
            }
            heightPackage.background = null
            heightPackage.inputType = InputType.TYPE_NULL
            heightPackage.addTextChangedListener(Mask(heightPackage))
            // Pressing the keyboard action key on the height field triggers the save button;
            // callOnClick returns true when that button has a listener, which marks the action as
            // handled.
            heightPackage.setOnEditorActionListener { _, _, _ ->
               btnSave.callOnClick()
            }
            btnEdit.setOnClickListener {
                enableEdit(this)
            }
            btnCancel.setOnClickListener {
                // The old values are read from the Package when cancel is pressed, so after a save
                // they are the saved values, not the ones first bound.
                val oldBalance = packageStockAdm.ballast.toString()
                val oldHeight = packageStockAdm.height.toString()
                val oldWeight = packageStockAdm.weight.toString()
                val oldUnityPerBox = packageStockAdm.units_per_box.toString()
                val oldFullPallet = packageStockAdm.full_pallet.toString()
                cancelEdit(
                    this,
                    oldBalance,
                    oldHeight,
                    oldWeight,
                    oldUnityPerBox,
                    oldFullPallet,
                    it
                )
            }
            // Save works on the same Package instance this row was bound to.
            btnSave.setOnClickListener {
                saveUpdatePackage(this, packageStockAdm, it)
            }
        }
    }
}
