/*
 * Shows localities as a single-choice list of radio buttons, where tapping the checked row clears
 * the choice. The adapter tracks the selection twice: as a position, used to draw the checks, and
 * as an id, which callers read through selectedId. Both start from
 * ApplicationSingleton.localityId. Each tap updates both values and rebinds every row, so at most
 * one row shows as checked.
 */
package br.com.galtedor.ui.common.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.RadioButton
import androidx.recyclerview.widget.RecyclerView
import br.com.galtedor.R
import br.com.galtedor.models.Locality
import br.com.galtedor.utils.ApplicationSingleton

class DialogLocalityAdapter(private var list: List<Locality>) : RecyclerView.Adapter<DialogLocalityAdapter.LocalityHolder>() {

    /**
     * Index of the checked row in list, or -1 when no row is checked.
     */
    private var selectedPosition: Int
    var selectedId: Int? = null
        private set

    /**
     * A stored id that is not in the list gives -1 from indexOfFirst, so no row is checked, yet
     * selectedId still keeps that id. For example, localityId 7 with ids [3, 5] gives position -1
     * and selectedId 7.
     */
    init {
        selectedPosition = ApplicationSingleton.localityId
                ?.let { localityId -> list.indexOfFirst { it.id == localityId } }
                ?: -1
        selectedId = ApplicationSingleton.localityId
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LocalityHolder =
            LocalityHolder(parent)

    override fun onBindViewHolder(holder: LocalityHolder, position: Int) =
            holder.bindView(list[position], position)

    override fun getItemCount(): Int = list.size

    inner class LocalityHolder(parent: ViewGroup) : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_item_dialog_change_profile, parent, false)) {

        private val checkProfile: RadioButton = itemView.findViewById(R.id.check_profile)

        fun bindView(locality: Locality, position: Int) {
            with(checkProfile) {
                text = locality.name
                isChecked = selectedPosition == position
                setOnClickListener {
                    with(this@DialogLocalityAdapter) {
                        // Tapping the checked row 2 again gives -1 and a null id; tapping row 4
                        // instead gives 4 and that locality's id.
                        selectedPosition = if (selectedPosition == position) -1 else position
                        selectedId = if (selectedPosition != -1) locality.id else null
                        // A full refresh is needed so that the previously checked row is rebound
                        // and unchecked.
                        notifyDataSetChanged()
                    }
                }
            }
        }
    }
}
