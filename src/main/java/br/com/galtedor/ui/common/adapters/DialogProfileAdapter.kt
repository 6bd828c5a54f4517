/*
 * Shows roles as a single-choice list of radio buttons, where tapping the checked row clears the
 * choice. The selected position drives which button is drawn checked, while selectedId exposes the
 * chosen role id to callers. Both are seeded from ApplicationSingleton.roleId. A tap updates both
 * values and redraws all rows, so at most one role appears checked.
 */
package br.com.galtedor.ui.common.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.RadioButton
import androidx.recyclerview.widget.RecyclerView
import br.com.galtedor.R
import br.com.galtedor.models.Role
import br.com.galtedor.utils.ApplicationSingleton

class DialogProfileAdapter(private var list: List<Role>) : RecyclerView.Adapter<DialogProfileAdapter.ProfileHolder>() {

    /**
     * Position of the checked role, or -1 when none is checked.
     */
    private var selectedPosition: Int
    var selectedId: Int? = null
        private set

    /**
     * If roleId matches no role in the list, the position becomes -1 and nothing is checked, but
     * selectedId still holds roleId until the first tap.
     */
    init {
        selectedPosition = ApplicationSingleton.roleId
                ?.let { roleId -> list.indexOfFirst { it.id == roleId } }
                ?: -1
        selectedId = ApplicationSingleton.roleId
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProfileHolder = ProfileHolder(parent)

    override fun onBindViewHolder(holder: ProfileHolder, position: Int) = holder.bindView(list[position], position)

    override fun getItemCount(): Int = list.size

    inner class ProfileHolder(parent: ViewGroup) : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_item_dialog_change_profile, parent, false)) {

        private val checkProfile: RadioButton = itemView.findViewById(R.id.check_profile)

        fun bindView(role: Role, position: Int) {
            with(checkProfile) {
                text = role.name
                isChecked = selectedPosition == position
                setOnClickListener {
                    with(this@DialogProfileAdapter) {
                        // This toggles: tapping the current row 1 again gives -1 with a null id,
                        // while tapping row 3 selects it and takes role.id.
                        selectedPosition = if (selectedPosition == position) -1 else position
                        selectedId = if (selectedPosition != -1) role.id else null
                        // Every row is rebound so that the old check is cleared along with the new
                        // one being drawn.
                        notifyDataSetChanged()
                    }
                }
            }
        }

    }
}
