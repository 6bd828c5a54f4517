/*
 * Lists ranking records, each row showing an ordinal position, user name, orders mounted, boxes
 * mounted, boxes per hour and errors. When a user is logged in through ApplicationSingleton.user,
 * the row whose user_id matches is highlighted: the card is raised, the background is white and
 * the text uses the primary color. Every other row is grayed and returned to the card's initial
 * elevation. addItems replaces the record list and rebinds all rows, and a null list is shown as
 * empty.
 */
package br.com.galtedor.ui.ranking.adapters

import android.os.Build
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import br.com.galtedor.R
import br.com.galtedor.models.WorkedList
import br.com.galtedor.utils.ApplicationSingleton

/**
 * The list is nullable and replaceable, and both null and empty give zero rows.
 */
class RankingHomeAdapter(
        var mRecords: List<WorkedList>?
) : RecyclerView.Adapter<RankingHomeAdapter.RankingHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RankingHolder {
        return RankingHolder(parent)
    }

    override fun getItemCount(): Int {
        return if(mRecords != null && mRecords!!.isNotEmpty()) mRecords!!.size else 0
    }

    override fun onBindViewHolder(holder: RankingHolder, position: Int) {
        if (mRecords!=null) {
            val item = mRecords!![position]
            holder.bindView(item, position)
        }
    }

    inner class RankingHolder(private val parent: ViewGroup) :
            RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.view_ranking_list_row, parent, false)) {
        private val card: CardView = itemView.findViewById(R.id.card)
        private val container: LinearLayout = itemView.findViewById(R.id.container)
        private val position: TextView = itemView.findViewById(R.id.position)
        private val name: TextView = itemView.findViewById(R.id.name)
        private val ordersMounted: TextView = itemView.findViewById(R.id.txt_orders_mounted)
        private val boxesMounted: TextView = itemView.findViewById(R.id.txt_boxes_mounted)
        private val boxHour: TextView = itemView.findViewById(R.id.txt_box_hour)
        private val errors: TextView = itemView.findViewById(R.id.txt_errors)
        /**
         * This is read when the holder is created, before any bind can raise the card, so gray
         * rows return to the layout's original elevation. Older versions have no elevation, so it
         * is 0 there.
         */
        private val defaultElevation: Float = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) card.elevation else 0f

        fun bindView(record: WorkedList, position: Int) {
            // The rank shown comes from record.position, the record's own field, and not from the
            // adapter index. The ordinal_position string is used as the format pattern.
            val positionText = String.format(parent.resources.getString(R.string.ordinal_position), record.position)
            this.position.text = positionText
            name.text = record.user_name
            ordersMounted.text = record.orders_mounted.toString()
            boxesMounted.text = record.boxes_mounted.toString()
            boxHour.text = record.box_per_hour.toString()
            errors.text = record.errors.toString()

            // Inside bindView the position parameter is the adapter index and shadows the TextView
            // field of the same name, which is why the view is reached through this.position.
            // mRecords[position] is the same record that was passed in.
            if (mRecords != null && mRecords!!.isNotEmpty()) {
                // Row colors are only applied when a user is logged in
                val user = ApplicationSingleton.user
                if (user != null) {
                    // With no logged-in user this whole block is skipped, so a reused holder keeps
                    // whatever colors and elevation its previous bind set.
                    if (mRecords!![position].user_id == user.user_id) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            // The dimension resource is converted to whole pixels before it is set
                            // as the card elevation.
                            card.elevation = parent.resources.getDimensionPixelSize(R.dimen.user_position_elevation).toFloat()
                        }
                        container.setBackgroundColor(ContextCompat.getColor(parent.context, android.R.color.white))
                        this.position.setTextColor(parent.resources.getColor(R.color.colorPrimary))
                        name.setTextColor(parent.resources.getColor(R.color.colorPrimary))
                        ordersMounted.setTextColor(parent.resources.getColor(R.color.colorPrimary))
                        boxesMounted.setTextColor(parent.resources.getColor(R.color.colorPrimary))
                        boxHour.setTextColor(parent.resources.getColor(R.color.colorPrimary))
                        errors.setTextColor(parent.resources.getColor(R.color.colorPrimary))
                    } else {
                        // Other rows are grayed and lowered back to the card's initial elevation.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            card.elevation = defaultElevation
                        }
                        container.setBackgroundColor(ContextCompat.getColor(parent.context, R.color.gray_light_ultra))
                        this.position.setTextColor(ContextCompat.getColor(parent.context, R.color.gray))
                        name.setTextColor(ContextCompat.getColor(parent.context, R.color.gray))
                        ordersMounted.setTextColor(ContextCompat.getColor(parent.context, R.color.gray))
                        boxesMounted.setTextColor(ContextCompat.getColor(parent.context, R.color.gray))
                        boxHour.setTextColor(ContextCompat.getColor(parent.context, R.color.gray))
                        errors.setTextColor(ContextCompat.getColor(parent.context, R.color.gray))
                    }
                }
            }
        }

    }

    /**
     * This swaps the list reference and calls notifyDataSetChanged, so every visible row is
     * rebound and no item animations run. Passing null clears the list.
     */
    fun addItems(records: List<WorkedList>?) {
        mRecords = records
        notifyDataSetChanged()
    }

}
