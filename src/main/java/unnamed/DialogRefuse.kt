/*
 * Shows a dialog where the user records why a product is refused: shortage or excess share one
 * quantity field through a radio group, while inversion and damage are checkboxes that each have
 * their own quantity field. When the product's check flag is false, the dialog first fills the
 * fields from the product's saved errors. On confirm it validates the fields and builds two lists,
 * RefuseProductModel entries with numeric type codes and ErrorProducts labels that replace
 * product.errors. It then hands them to the host activity through DialogRefuseOnClick, so the host
 * activity must implement that interface.
 */
package unnamed

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Toast

import androidx.fragment.app.DialogFragment

import br.com.galtedor.R
import br.com.galtedor.ext.gone
import br.com.galtedor.ext.visible
import br.com.galtedor.models.ErrorProducts
import br.com.galtedor.models.Product
import br.com.galtedor.models.RefuseProductModel

import java.util.Locale

/**
 * Create it with the three-argument constructor; the no-argument one leaves the arguments null,
 * and the getters below then throw on their !! when the dialog is built.
 */
class DialogRefuse() : DialogFragment() {
    // The values travel in the arguments, so the system can create the dialog again after a
    // rotation or a restore.
    constructor(product: Product, position: Int, isOrderProduct: Boolean) : this() {
        arguments = Bundle().apply {
            putSerializable("product", product)
            putInt("position", position)
            putBoolean("isOrderProduct", isOrderProduct)
        }
    }

    /**
     * These getters read the arguments again on every access rather than caching a value; product
     * is public, so the host can read it too.
     */
    val product get() = arguments!!.getSerializable("product") as Product
    private val position get() = arguments!!.getInt("position")
    private val isOrderProduct get() = arguments!!.getBoolean("isOrderProduct")

    /**
     * Filled only by a confirm that passes validation and then passed by reference to the host; it
     * is never cleared here.
     */
    private var listErrors = ArrayList<RefuseProductModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        @SuppressLint("InflateParams")
        val view = activity!!.layoutInflater.inflate(R.layout.dialog_refuse_product, null)

        val rgErrorType = view.findViewById<RadioGroup>(R.id.rg_error_type)
        val rbLack = view.findViewById<RadioButton>(R.id.rb_lack)
        val rbExceeding = view.findViewById<RadioButton>(R.id.rb_exceeding)
        val edtQuantity = view.findViewById<EditText>(R.id.edt_quantity)
        val checkInversion = view.findViewById<CheckBox>(R.id.check_inversion)
        val edtQuantityInversion = view.findViewById<EditText>(R.id.edt_quantity_inversion)
        val checkDamaged = view.findViewById<CheckBox>(R.id.check_damage)
        val edtQuantityDamaged = view.findViewById<EditText>(R.id.edt_quantity_damaged)
        val btnCancel = view.findViewById<Button>(R.id.btn_cancel)
        val btnConfirm = view.findViewById<Button>(R.id.btn_confirm)

        // getColor(int) is the Resources overload without a theme, so the colour is resolved as
        // the resource defines it.
        btnConfirm.setBackgroundColor(context!!.resources!!.getColor(R.color.colorPrimary))

        // While shortage is selected, the quantity cannot exceed the product's quantity; excess
        // has no cap.
        edtQuantity.addTextChangedListener(object : TextWatcher {
            private var before = ""
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                // The text before the edit is kept so an over-limit edit can be reverted.
                before = s.toString()
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (rbLack.isChecked) {
                    if (s != null && s.isNotEmpty()) {
                        // Falls back to real_quantity when quantity is null; if both are null, the
                        // !! throws.
                        val quantity = product.quantity ?: product.real_quantity
                        // Example: with quantity 5, typing "7" shows the error with the limit 5
                        // and restores the earlier text; setText fires this watcher again with
                        // that earlier text, which passes.
                        if (s.toString().toInt() > quantity!!) {
                            edtQuantity.error = context!!.resources.getString(R.string.qt_max) + quantity
                            edtQuantity.setText(this.before)
                        }
                    }
                }
            }

            override fun afterTextChanged(s: Editable?) {}

        })

        // Same cap for the damaged quantity, applied only while the damaged checkbox is ticked and
        // regardless of the error type.
        edtQuantityDamaged.addTextChangedListener(object : TextWatcher {
            private var before = ""
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                before = s.toString()
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (checkDamaged.isChecked) {
                    if (s != null && s.isNotEmpty()) {
                        val quantity = product.quantity ?: product.real_quantity
                        if (s.toString().toInt() > quantity!!) {
                            edtQuantityDamaged.error = context!!.resources.getString(R.string.qt_max) + quantity
                            edtQuantityDamaged.setText(this.before)
                        }
                    }
                }
            }

            override fun afterTextChanged(s: Editable?) {}

        })

        // Prefill happens only when check is explicitly false, not when it is null. Each saved
        // error is matched by upper-casing its text and looking for the error-type strings, so one
        // entry can set several fields, and a later entry overwrites an earlier one in the shared
        // quantity field.
        if (product.check != null && !product.check!!) {
            if (product.errors != null && product.errors!!.isNotEmpty()) {
                product.errors!!.forEach {
                    if (it.error!!.uppercase(Locale.getDefault()).contains(context!!.resources.getString(R.string.error_type_exceding))) {
                        // check() must run before setText, because the radio change listener
                        // empties the quantity field; the reverse order would lose the prefilled
                        // value.
                        rgErrorType.check(R.id.rb_exceeding)
                        edtQuantity.setText(it.quantity.toString())
                    }


                    if (it.error!!.uppercase(Locale.getDefault()).contains(context!!.resources.getString(R.string.error_type_missing))) {
                        rgErrorType.check(R.id.rb_lack)
                        edtQuantity.setText(it.quantity.toString())
                    }

                    // The literal "INVERSAO" is also accepted besides the resource string.
                    if (it.error!!.uppercase(Locale.getDefault())
                            .contains(context!!.resources.getString(R.string.error_type_inversion)) || it.error!!.uppercase(
                            Locale.getDefault()
                        ).contains("INVERSAO")
                    ) {
                        checkInversion.isChecked = true
                        edtQuantityInversion.visible()
                        edtQuantityInversion.setText(it.quantity.toString())
                    }

                    if (it.error!!.uppercase(Locale.getDefault()).contains(context!!.resources.getString(R.string.error_type_damaged))) {
                        checkDamaged.isChecked = true
                        edtQuantityDamaged.visible()
                        edtQuantityDamaged.setText(it.quantity.toString())
                    }
                }
            }
        }

        // The shared quantity stays disabled until a radio button is chosen; a prefilled value
        // keeps it enabled.
        if (edtQuantity.text.isEmpty()) {
            edtQuantity.isEnabled = false
        }

        // Touching an already checked radio button unchecks the whole group
        val onTouchListenerRb = View.OnTouchListener { v: View?, event: MotionEvent? ->
            val btn = v as RadioButton
            if (btn.isChecked) {
                rgErrorType.clearCheck()
                return@OnTouchListener true
            }
            false
        }

        // This runs on both checking and unchecking. Unchecking disables the field only if excess
        // is not checked either, and any change empties the quantity so a value typed for one type
        // is not reused for the other.
        rbLack.setOnCheckedChangeListener { _, _ ->
            if (!rbLack.isChecked) {
                rgErrorType.clearCheck()
                if(!rbExceeding.isChecked) {
                    edtQuantity.isEnabled = false
                }
            } else {
                edtQuantity.isEnabled = true
            }
            if (edtQuantity.text.toString().isNotEmpty()) {
                edtQuantity.setText("")
            }
        }
        rbLack.setOnTouchListener(onTouchListenerRb)

        rbExceeding.setOnTouchListener(onTouchListenerRb)
        // Mirror of the shortage listener with the roles swapped.
        rbExceeding.setOnCheckedChangeListener { _, _ ->
            if (!rbExceeding.isChecked) {
                rgErrorType.clearCheck()
                if(!rbLack.isChecked) {
                    edtQuantity.isEnabled = false
                }
            } else {
                edtQuantity.isEnabled = true
            }
            if (edtQuantity.text.toString().isNotEmpty()) {
                edtQuantity.setText("")
            }
        }

        // Unticking also empties the field. Confirm records inversion by non-empty text, so a
        // hidden leftover value would otherwise still be sent.
        checkInversion.setOnClickListener {
            if (checkInversion.isChecked) {
                edtQuantityInversion.visible()
            } else {
                edtQuantityInversion.gone()
                edtQuantityInversion.setText("")
            }
        }

        checkDamaged.setOnClickListener {
            if (checkDamaged.isChecked) {
                edtQuantityDamaged.visible()
            } else {
                edtQuantityDamaged.gone()
                edtQuantityDamaged.setText("")
            }
        }

        // The cast throws ClassCastException if the host activity does not implement
        // DialogRefuseOnClick.
        btnCancel.setOnClickListener {
            (activity as DialogRefuseOnClick).onClickCancel()
            dismiss()
        }

        btnConfirm.setOnClickListener {
            // checked: an error type is selected; quantityOk: its quantity is filled; quantityOk2: that quantity is positive
            var checked = false
            // quantityOk2 turns false only when the field is filled with a value that is not
            // positive; non-numeric text counts as 0 through toIntOrNull. Example: "0" gives
            // quantityOk true and quantityOk2 false. With no radio chosen, both pass.
            var quantityOk = false
            var quantityOk2 = false
            if (rgErrorType.checkedRadioButtonId == R.id.rb_lack || rgErrorType.checkedRadioButtonId == R.id.rb_exceeding) {
                checked = true
                quantityOk = edtQuantity.text.toString().isNotEmpty()
                quantityOk2 = !(quantityOk && (edtQuantity.text.toString().toIntOrNull() ?: 0) <= 0)
            } else {
                quantityOk = true
                quantityOk2 = true
            }

            var checked2 = false
            var quantityOk3 = false
            var quantityOk4 = false

            // Same three flags for the checkboxes. With both ticked, both fields must be filled
            // and both values must be positive. Example: inversion "3" with damaged "0" gives
            // quantityOk3 true and quantityOk4 false.
            if (checkInversion.isChecked && checkDamaged.isChecked) {
                checked2 = true
                quantityOk3 = edtQuantityInversion.text.toString().isNotEmpty() && edtQuantityDamaged.text.toString().isNotEmpty()
                quantityOk4 = !(quantityOk3 && !((edtQuantityInversion.text.toString().toIntOrNull() ?: 0) > 0 && (edtQuantityDamaged.text.toString().toIntOrNull() ?: 0) > 0))
            } else if (checkInversion.isChecked) {
                checked2 = true
                quantityOk3 = edtQuantityInversion.text.toString().isNotEmpty()
                quantityOk4 = !(quantityOk3 && !((edtQuantityInversion.text.toString().toIntOrNull() ?: 0) > 0))
            } else if (checkDamaged.isChecked) {
                checked2 = true
                quantityOk3 = edtQuantityDamaged.text.toString().isNotEmpty()
                quantityOk4 = !(quantityOk3 && !((edtQuantityDamaged.text.toString().toIntOrNull() ?: 0) > 0))
            } else {
                quantityOk3 = true
                quantityOk4 = true
            }

            // At least one error type or one checkbox must be selected.
            if (!checked && !checked2) {
                Toast.makeText(activity, activity!!.resources.getString(R.string.message_valid_fields_check_in_refuse), Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            // An empty field shows the "fill in the quantity" message, unless another filled field
            // is not positive. Example: shortage "0" with damaged ticked but empty gives the
            // greater-than-zero message.
            if (!quantityOk || !quantityOk3) {
                if (quantityOk2 && quantityOk4) {
                    Toast.makeText(activity, activity!!.resources.getString(R.string.message_valid_fields_quantity_in_refuse), Toast.LENGTH_SHORT).show()
                } else {
                    Toast.makeText(activity, activity!!.resources.getString(R.string.message_valid_fields_is_greater_than_zero), Toast.LENGTH_SHORT).show()
                }
                return@setOnClickListener
            }

            // All fields are filled here, so only the positivity check is left.
            if (!quantityOk2 || !quantityOk4) {
                Toast.makeText(activity, activity!!.resources.getString(R.string.message_valid_fields_is_greater_than_zero), Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            // The host is told to drop the product's earlier errors before the new list arrives;
            // the call is skipped when the id is null.
            if (product.id != null) {
                (activity as DialogRefuseOnClick).clearListErrors(product.id!!.toInt())
            }

            val errors = ArrayList<ErrorProducts>()

            // Type codes are 2 for shortage, 1 for excess, 3 for inversion and 4 for damage. For
            // order products, the second argument is order_product_id with product.id as a sixth
            // argument, or product.id alone when there is no order_product_id. Otherwise
            // product.id goes in the first argument.
            if (rbLack.isChecked) {
                if (isOrderProduct) {
                    if (product.order_product_id != null)
                        listErrors.add(RefuseProductModel(null, product.order_product_id?.toInt(), 2, edtQuantity.text.toString().toInt(), product.box, product.id?.toInt()))
                    else
                        listErrors.add(RefuseProductModel(null, product.id?.toInt(), 2, edtQuantity.text.toString().toInt(), product.box))
                } else {
                    listErrors.add(RefuseProductModel(product.id?.toInt(), null, 2, edtQuantity.text.toString().toInt(), product.box))
                }

                // The label uses the same string resource that prefill matches against, which is
                // how reopening the dialog finds this entry.
                errors.add(ErrorProducts(context!!.resources.getString(R.string.error_type_missing), edtQuantity.text.toString().toInt(), null, null))
            } else if (rbExceeding.isChecked) {
                if (isOrderProduct) {
                    if (product.order_product_id != null)
                        listErrors.add(RefuseProductModel(null, product.order_product_id?.toInt(), 1, edtQuantity.text.toString().toInt(), product.box, product.id?.toInt()))
                    else
                        listErrors.add(RefuseProductModel(null, product.id?.toInt(), 1, edtQuantity.text.toString().toInt(), product.box))
                } else {
                    listErrors.add(RefuseProductModel(product.id?.toInt(), null, 1, edtQuantity.text.toString().toInt(), product.box))
                }

                errors.add(ErrorProducts(context!!.resources.getString(R.string.error_type_exceding), edtQuantity.text.toString().toInt(), null, null))
            }

            // Recorded whenever the field has text; since unticking empties it and validation
            // passed, this means ticked with a positive value.
            if (!edtQuantityInversion.text.isNullOrEmpty()) {
                if (isOrderProduct) {
                    if (product.order_product_id != null)
                        listErrors.add(RefuseProductModel(null, product.order_product_id?.toInt(), 3, edtQuantityInversion.text.toString().toInt(), product.box, product.id?.toInt()))
                    else
                        listErrors.add(RefuseProductModel(null, product.id?.toInt(), 3, edtQuantityInversion.text.toString().toInt(), product.box))
                } else {
                    listErrors.add(RefuseProductModel(product.id?.toInt(), null, 3, edtQuantityInversion.text.toString().toInt(), product.box))
                }
                errors.add(ErrorProducts(context!!.resources.getString(R.string.error_type_inversion), edtQuantityInversion.text.toString().toInt(), null, null))
            }

            // Same rule as inversion, with code 4 and the damaged quantity.
            if (!edtQuantityDamaged.text.isNullOrEmpty()) {
                if (isOrderProduct) {
                    if (product.order_product_id != null)
                        listErrors.add(RefuseProductModel(null, product.order_product_id?.toInt(), 4, edtQuantityDamaged.text.toString().toInt(), product.box, product.id?.toInt()))
                    else
                        listErrors.add(RefuseProductModel(null, product.id?.toInt(), 4, edtQuantityDamaged.text.toString().toInt(), product.box))
                } else {
                    listErrors.add(RefuseProductModel(product.id?.toInt(), null, 4, edtQuantityDamaged.text.toString().toInt(), product.box))
                }

                errors.add(ErrorProducts(context!!.resources.getString(R.string.error_type_damaged), edtQuantityDamaged.text.toString().toInt(), null, null))
            }

            // product.errors is replaced, not appended to, so it holds exactly the selections just
            // confirmed.
            val listErrors2 = errors.toList()
            product.errors = listErrors2

            (activity as DialogRefuseOnClick).onClickConfirm(listErrors, product, position)
            dismiss()
        }

        val builder = AlertDialog.Builder(activity)
        builder.setView(view)
        builder.setCancelable(false)

        return builder.create()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Callbacks the host activity must provide; every button path casts activity to this type.
     */
    interface DialogRefuseOnClick {
        fun onClickCancel()
        fun onClickConfirm(listError: ArrayList<RefuseProductModel>, product: Product, position: Int)
        fun clearListErrors(idProduct: Int)
    }
}
