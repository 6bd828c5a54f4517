/*
 * Renders a vertical timeline of HistoryModel entries, one card per entry with a marker on a
 * TimelineView line. getItemViewType asks TimelineView for the line type of a position, given the
 * item count. That type passes through onCreateViewHolder into the holder, whose init sets up the
 * line once. bindView then fills in the date, hour, title, step and user name from the entry,
 * sizes the card and sets a round marker.
 */
package br.com.galtedor.ui.checker.checkerOrder.adapters

import android.content.res.Resources
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import br.com.galtedor.R
import br.com.galtedor.models.HistoryModel

import com.github.vipulasri.timelineview.TimelineView

class DialogTimelineOrderAdapter(private val list: List<HistoryModel>) : RecyclerView.Adapter<DialogTimelineOrderAdapter.TimeLineViewHolder>(){

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TimeLineViewHolder {

        return TimeLineViewHolder(parent, viewType)
    }

    override fun onBindViewHolder(holder: TimeLineViewHolder, position: Int) {
        holder.bindView(list[position])
    }

    override fun getItemCount(): Int {
        return list.size
    }


    /**
     * The view type depends on both the position and itemCount, so holders are reused only among
     * positions that got the same line type.
     */
    override fun getItemViewType(position: Int): Int {
        return TimelineView.getTimeLineViewType(position, itemCount)
    }

    inner class TimeLineViewHolder(private val parent: ViewGroup, viewType: Int) : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_timeline, parent, false)) {
        private val date = itemView.findViewById<TextView>(R.id.text_timeline_date)
        private val hour = itemView.findViewById<TextView>(R.id.text_timeline_hour)
        private val message = itemView.findViewById<TextView>(R.id.text_timeline_title)
        private val status = itemView.findViewById<TextView>(R.id.text_timeline_status)
        private val assembler = itemView.findViewById<TextView>(R.id.text_timeline_assembler)
        private val card = itemView.findViewById<CardView>(R.id.card_timeline)
        private val mTimelineView : TimelineView =  itemView.findViewById<TimelineView>(R.id.timeline)

        init {
            // The line is set up in init rather than in bindView because viewType stays fixed for
            // the life of a holder. Both the start and end line colours are primary_disabled.
            mTimelineView.initLine(viewType)
            mTimelineView.setStartLineColor(mTimelineView.context.resources.getColor(R.color.primary_disabled), viewType)
            mTimelineView.setEndLineColor(mTimelineView.context.resources.getColor(R.color.primary_disabled), viewType)
        }


        fun bindView(historyModel: HistoryModel){
            message.text = historyModel.history_name
            status.text = historyModel.step_name
            status.setTextColor(parent.resources.getColor(R.color.colorPrimary))
            assembler.text = historyModel.user_name
            // date is split on every space: the first part is shown as the date and the second as
            // the hour, and any further parts are dropped. For example, "a b" gives "a" and "b". A
            // value with no space throws IndexOutOfBoundsException on splitHour[1].
            val splitHour = historyModel.date.split(' ')
            date.text = splitHour[0]
            hour.text = splitHour[1]
            val layoutParams = card.layoutParams
            // The card width is the system screen width divided by 1.8 and truncated, so 1080 px
            // gives 600 px. The existing layout params object is changed in place.
            layoutParams.width = (Resources.getSystem().displayMetrics.widthPixels/1.8).toInt()
            // Each bind builds a new oval drawable filled with colorPrimary and sets it as the
            // marker.
            val drawable = GradientDrawable()
            drawable.setColor(parent.resources.getColor(R.color.colorPrimary))
            drawable.shape = GradientDrawable.OVAL
            mTimelineView.setMarker(drawable)

        }
    }
}
