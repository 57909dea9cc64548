/*
 * Draws a line graph of barometer readings, with timestamp on x and pressure on y, inside a fixed
 * 20-pixel inset. setHistory stores the list and requests a redraw. onDraw then scales each point
 * against the list's lowest and highest pressure and its first and last timestamps.
 */
package org.renrotro.nav

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat

class BarometerTrendView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val linePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ContextCompat.getColor(context, R.color.instrument_text_normal)
        strokeWidth = 4f
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
        strokeJoin = Paint.Join.ROUND
    }

    private val gridPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ContextCompat.getColor(context, R.color.instrument_text_secondary)
        strokeWidth = 1f
        style = Paint.Style.STROKE
    }

    /**
     * Starts empty, so nothing is plotted until setHistory supplies at least two readings.
     */
    private var history: List<BarometerReading> = emptyList()

    fun setHistory(newHistory: List<BarometerReading>) {
        history = newHistory
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // A single point cannot form a line, so no axes or path are drawn.
        if (history.size < 2) return

        val paddingPx = 20f
        val graphWidth = width.toFloat() - 2 * paddingPx
        val graphHeight = height.toFloat() - 2 * paddingPx

        val minPressure = history.minOf { it.pressureHpa }
        val maxPressure = history.maxOf { it.pressureHpa }
        // Ensure a minimum range to prevent division by zero if pressure is constant
        val pressureRange = (maxPressure - minPressure).coerceAtLeast(1f)

        // The span comes from the first and last entries rather than the extremes, so x stays
        // within the graph only when readings are in timestamp order.
        val startTime = history.first().timestamp
        val endTime = history.last().timestamp
        val timeRange = (endTime - startTime).coerceAtLeast(1L)

        // Draw axes
        canvas.drawLine(paddingPx, paddingPx, paddingPx, paddingPx + graphHeight, gridPaint)
        canvas.drawLine(paddingPx, paddingPx + graphHeight, paddingPx + graphWidth, paddingPx + graphHeight, gridPaint)


        val path = Path()
        history.forEachIndexed { index, reading ->
            val x = paddingPx + ((reading.timestamp - startTime).toFloat() / timeRange) * graphWidth
            // Screen y grows downward, so higher pressure sits nearer the top; for example, with
            // min 1000, max 1010 and graphHeight 100, a reading of 1005 lands at y = 20 + 100 - 50
            // = 70.
            val y = paddingPx + graphHeight - ((reading.pressureHpa - minPressure) / pressureRange) * graphHeight
            if (index == 0) {
                path.moveTo(x, y)
            } else {
                path.lineTo(x, y)
            }
        }
        canvas.drawPath(path, linePaint)
    }
}
