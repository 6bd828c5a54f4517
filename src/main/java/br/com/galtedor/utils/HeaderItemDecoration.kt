/*
 * Draws section headers over a RecyclerView, asking a callback which adapter positions start a
 * section and which title each position belongs to. getItemOffsets reserves space above every
 * item, with a taller gap at section starts. onDrawOver inflates and measures one header view on
 * first use, then reuses it for every header it draws by changing its text and translating the
 * canvas above the child. With sticky set, a header is clamped so it never moves above the top of
 * the list.
 */
package br.com.galtedor.utils

import android.content.Context
import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import br.com.galtedor.R

class HeaderItemDecoration(
    private val sticky: Boolean,
    private val sectionCallback: SectionCallback,
    private val context: Context
) : RecyclerView.ItemDecoration() {

    /**
     * Never added to the view hierarchy; it is drawn by hand onto the canvas and rebound with new
     * text before each draw.
     */
    private var headerView: View? = null //your header layout
    private var header: TextView? = null //your header's title view

    interface SectionCallback {
        fun isSection(position: Int): Boolean

        fun getSectionHeader(position: Int): CharSequence
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)

        val position = parent.getChildAdapterPosition(view)
        // Uses the whole screen height, not the list's: on a 2000 px tall screen a section start
        // gets a 100 px top offset.
        val height = Resources.getSystem().displayMetrics.heightPixels

        if (sectionCallback.isSection(position)) {
            outRect.top = (height * 0.05).toInt()
            return
        } else {
            // Items inside a section get a fixed 80 px gap regardless of screen density.
            outRect.top = 80
            return
        }
    }

    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDrawOver(c, parent, state)

        // Built lazily at draw time, when the parent has been laid out and has a width to measure
        // against.
        if (headerView == null) {
            headerView = inflateHeaderView(parent)
            header = headerView!!.findViewById(R.id.header)
            fixLayoutSize(headerView!!, parent)
        }

        var previousHeader: CharSequence = ""
        (0 until parent.childCount).forEach {
            val child = parent.getChildAt(it)
            val position = parent.getChildAdapterPosition(child)
            val title = sectionCallback.getSectionHeader(position)
            header!!.text = title
            // Draws a header when the title differs from the last one drawn or the position starts
            // a section, so consecutive children sharing a title get only one header.
            if (previousHeader != title || sectionCallback.isSection(position)) {
                drawHeader(c, child, headerView!!)
                previousHeader = title
            }
        }
    }

    private fun drawHeader(c: Canvas, child: View, headerView: View) {
        c.apply {
            save()
            if (sticky) {
                // Example: child top 30 and header height 60 give max(0, -30) = 0, so the header
                // stays pinned at the top; the non-sticky branch would draw it at -30, partly off
                // screen.
                translate(0f, Math.max(0, (child.top - headerView.height)).toFloat())
            } else {
                translate(0f, (child.top - headerView.height).toFloat())
            }
            // Wrapped in save and restore so the translation does not carry over to the next
            // header or other decorations.
            headerView.draw(this)
            restore()
        }
    }

    private fun inflateHeaderView(parent: RecyclerView): View {
        return LayoutInflater.from(parent.context).inflate(R.layout.view_header_decoration, parent, false).apply {
            setBackgroundColor(context.resources.getColor(R.color.colorPrimary))
        }
    }

    /**
     * The detached header must be measured and laid out by hand: width is forced to the parent's
     * width, height is unspecified so the header takes its natural height, and the parent's
     * padding is subtracted through getChildMeasureSpec.
     */
    private fun fixLayoutSize(view: View, parent: ViewGroup) {

        val widthSpec = View.MeasureSpec.makeMeasureSpec(
            parent.width, View.MeasureSpec.EXACTLY
        )
        val heightSpec = View.MeasureSpec.makeMeasureSpec(
            parent.height, View.MeasureSpec.UNSPECIFIED
        )

        val childWidth = ViewGroup.getChildMeasureSpec(
            widthSpec,
            parent.paddingLeft + parent.paddingRight,
            view.layoutParams.width
        )
        val childHeight = ViewGroup.getChildMeasureSpec(
            heightSpec,
            parent.paddingTop + parent.paddingBottom,
            view.layoutParams.height
        )

        view.measure(childWidth, childHeight)

        // Laid out at the origin; drawHeader places it by translating the canvas instead.
        view.layout(0, 0, view.measuredWidth, view.measuredHeight)
    }
}
