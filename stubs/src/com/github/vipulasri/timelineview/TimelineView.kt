// Stand-in for the Timeline-View library's TimelineView (com.github.vipulasri.timelineview), which no registry here serves.
// Written from the app's calls: it holds only the members the app uses.
package com.github.vipulasri.timelineview

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View

/**
 * The members DialogTimelineOrderAdapter calls. A vertical timeline row: a marker centred in the
 * view, a start line from the top edge down to the marker and an end line from the marker down to
 * the bottom edge. The row's view type hides the line that has no
 * neighbour (no start line on the first row, no end line on the last).
 */
class TimelineView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    /**
     * Only the View constructor gets attrs. This stub reads no timeline attributes such as marker,
     * sizes or line colours, unlike the library's TimelineView, which takes them from XML.
     */
    private val density = resources.displayMetrics.density
    private val markerSize = (20 * density).toInt()
    private val startLinePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.GRAY
        strokeWidth = 2 * density
    }
    private val endLinePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.GRAY
        strokeWidth = 2 * density
    }
    private var marker: Drawable? = null
    private var drawStartLine = true
    private var drawEndLine = true

    /**
     * Shows or hides the start and end lines for a row of the given view type.
     */
    fun initLine(viewType: Int) {
        drawStartLine = viewType != LineType.START && viewType != LineType.ONLY_ONE
        drawEndLine = viewType != LineType.END && viewType != LineType.ONLY_ONE
        invalidate()
    }

    fun setStartLineColor(color: Int, viewType: Int) {
        startLinePaint.color = color
        initLine(viewType)
    }

    fun setEndLineColor(color: Int, viewType: Int) {
        endLinePaint.color = color
        initLine(viewType)
    }

    fun setMarker(marker: Drawable) {
        this.marker = marker
        invalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = resolveSize(markerSize + paddingLeft + paddingRight, widthMeasureSpec)
        val height = resolveSize(markerSize + paddingTop + paddingBottom, heightMeasureSpec)
        setMeasuredDimension(width, height)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val contentWidth = width - paddingLeft - paddingRight
        val contentHeight = height - paddingTop - paddingBottom
        val size = minOf(markerSize, contentWidth, contentHeight)
        val centerX = paddingLeft + contentWidth / 2
        val centerY = paddingTop + contentHeight / 2
        val markerTop = centerY - size / 2
        val markerBottom = markerTop + size

        if (drawStartLine) {
            canvas.drawLine(centerX.toFloat(), 0f, centerX.toFloat(), markerTop.toFloat(), startLinePaint)
        }
        if (drawEndLine) {
            canvas.drawLine(centerX.toFloat(), markerBottom.toFloat(), centerX.toFloat(), height.toFloat(), endLinePaint)
        }
        marker?.let {
            it.setBounds(centerX - size / 2, markerTop, centerX - size / 2 + size, markerBottom)
            it.draw(canvas)
        }
    }

    /**
     * The view types a timeline row can have.
     */
    object LineType {
        const val NORMAL = 0
        const val START = 1
        const val END = 2
        const val ONLY_ONE = 3
    }

    companion object {

        /**
         * The view type of the row at position in a list of totalSize rows.
         */
        @JvmStatic
        fun getTimeLineViewType(position: Int, totalSize: Int): Int = when {
            totalSize == 1 -> LineType.ONLY_ONE
            position == 0 -> LineType.START
            position == totalSize - 1 -> LineType.END
            else -> LineType.NORMAL
        }
    }
}
