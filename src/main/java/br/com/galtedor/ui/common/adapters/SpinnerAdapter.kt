/*
 * An ArrayAdapter of strings for spinners that keeps empty-string entries out of the opened
 * drop-down list. Such an entry is drawn as a collapsed, invisible view and reports itself as
 * disabled. Every other entry uses ArrayAdapter's normal drop-down view.
 */
package br.com.galtedor.ui.common.adapters

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

@SuppressLint("ResourceAsColor")
class SpinnerAdapter(context: Context, textViewResourceId: Int, objects: List<String>) : ArrayAdapter<String>(context, textViewResourceId, objects) {

    /**
     * This is the same list given to the superclass; it is read by position in getDropDownView and
     * isEnabled.
     */
    private var listSpinner: List<String> = objects

    override fun getCount(): Int = super.getCount()

    override fun getItem(position: Int): String? = super.getItem(position)

    override fun getItemId(position: Int): Long = super.getItemId(position)

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View?
    {
        // Empty entries are hidden from the drop-down list
        return if (listSpinner[position] == ""){
            // A zero-height TextView with visibility GONE fills the slot, so the entry takes up no
            // visible space.
            TextView(context).apply {
                height = 0
                visibility = View.GONE
            }
        } else {
            // Passing null instead of convertView keeps a collapsed placeholder from being reused
            // for a visible entry.
            super.getDropDownView(position, null, parent)
        }
    }

    /**
     * Empty drop-down entries report disabled, so they cannot be picked from the open list.
     */
    override fun isEnabled(position: Int): Boolean = listSpinner[position] != ""
}
