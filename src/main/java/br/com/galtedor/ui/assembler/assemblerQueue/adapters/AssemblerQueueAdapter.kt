/*
 * Displays each QueueData as a row showing its name and its queue position, and hides the divider
 * line under the last row. The list is fixed at construction. The holder is an inner class so that
 * bindView can compare against the adapter's itemCount.
 */
package br.com.galtedor.ui.assembler.assemblerQueue.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import br.com.galtedor.R
import br.com.galtedor.ext.invisible
import br.com.galtedor.models.QueueData

class AssemblerQueueAdapter(private var listQueueData: List<QueueData>) :
    RecyclerView.Adapter<AssemblerQueueAdapter.QueueDataViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): QueueDataViewHolder {
        return QueueDataViewHolder(parent)
    }

    override fun getItemCount(): Int {
        return listQueueData.size
    }

    override fun onBindViewHolder(holder: QueueDataViewHolder, position: Int) {
        holder.bindView(listQueueData[position], position)
    }

    /**
     * Inflates item_list_queue without attaching it, because RecyclerView attaches the row itself.
     */
    inner class QueueDataViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(
        LayoutInflater.from(parent.context)
            .inflate(R.layout.item_list_queue, parent, false)
    ) {
        private val name: TextView
        private val position: TextView
        private val lineBottom: View

        init {
            name = itemView.findViewById(R.id.tv_assembler_name)
            position = itemView.findViewById(R.id.tv_position_queue)
            lineBottom = itemView.findViewById(R.id.line_bottom)

        }

        /**
         * The position argument is the adapter index, which is separate from the position text in
         * QueueData; with three items, index 2 equals itemCount minus 1, so that row's divider is
         * hidden.
         */
        fun bindView(queueData: QueueData, position: Int) {
            name.text = queueData.name
            this.position.text = queueData.position
            if (position == itemCount - 1) {
                lineBottom.invisible()
            }
        }
    }
}
