package org.renrotro.nav

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.sin

/**
 * A custom View for drawing a polar diagram, showing boat speed vs. True Wind Angle (TWA)
 * for the current True Wind Speed (TWS).
 */
class PolarDiagramView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    // View dimensions and center
    private var viewCenterX = 0f
    private var viewCenterY = 0f
    private var radius = 0f

    // Paints for drawing
    private val gridPaint = Paint().apply {
        color = Color.parseColor("#404040") // Dark gray
        style = Paint.Style.STROKE
        strokeWidth = 1f
        isAntiAlias = true
    }

    private val textPaint = Paint().apply {
        color = Color.WHITE
        textSize = 24f
        isAntiAlias = true
        textAlign = Paint.Align.CENTER
    }

    private val polarCurvePaint = Paint().apply {
        color = Color.CYAN // Target polar curve color
        style = Paint.Style.STROKE
        strokeWidth = 3f
        isAntiAlias = true
    }

    private val currentPerformancePaint = Paint().apply {
        color = Color.RED // Current boat speed vs TWA point color
        style = Paint.Style.FILL
        isAntiAlias = true
    }

    private val noSailZonePaint = Paint().apply {
        color = Color.parseColor("#80FF0000") // Semi-transparent red
        style = Paint.Style.FILL
        isAntiAlias = true
    }

    private val optimalVmgPaint = Paint().apply {
        color = Color.GREEN // Optimal VMG arrows color
        style = Paint.Style.STROKE
        strokeWidth = 4f
        isAntiAlias = true
    }

    // Polar table data
    private var polarTable: PolarTable? = null
    private var currentTws: Double = 0.0 // Current True Wind Speed
    private var currentTwa: Double = 0.0 // Current True Wind Angle
    private var currentBsp: Double = 0.0 // Current Boat Speed

    // Diagram scaling and ranges
    private val maxSpeedKnots = 10.0 // Max knot circle to draw (adjust based on typical boat speeds)
    private val speedCircleInterval = 2.0 // Draw speed circles every 2 knots
    private val twaInterval = 30 // Draw TWA lines every 30 degrees
    private val noSailZoneAngle = 20.0 // Degrees from head to wind where sailing is inefficient

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        viewCenterX = w / 2f
        viewCenterY = h / 2f
        // Radius is half the shorter side times 0.9, so a 1000x800 view gives 360 px; TWA labels
        // sit 40 px further out, so very small views may clip them.
        radius = min(w, h) / 2f * 0.9f // Use 90% of available space to leave room for labels
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        drawGrid(canvas)
        drawTwaLabels(canvas)
        // The no sail wedge is drawn after the grid and labels, so its translucent fill tints the
        // grid lines beneath it.
        drawNoSailZone(canvas)

        polarTable?.let { table ->
            // Draw the target polar curve for the current TWS
            drawPolarCurve(canvas, table, currentTws)

            // Draw optimal VMG angles for the current TWS
            drawOptimalVmgAngles(canvas, table, currentTws)
        }

        // Draw current boat performance point
        if (currentTws > 0 && currentTwa > 0 && currentBsp > 0) {
            drawCurrentPerformance(canvas, currentTwa, currentBsp)
        }
    }

    /**
     * Draws the background grid, including speed circles and TWA lines.
     */
    private fun drawGrid(canvas: Canvas) {
        // Draw TWA lines (radial lines from center)
        for (i in 0 until 360 step twaInterval) {
            val angleRad = Math.toRadians(i.toDouble())
            val x = viewCenterX + radius * cos(angleRad).toFloat()
            val y = viewCenterY + radius * sin(angleRad).toFloat()
            canvas.drawLine(viewCenterX, viewCenterY, x, y, gridPaint)
        }

        // Draw speed circles (concentric circles)
        for (i in 0..maxSpeedKnots.toInt() step speedCircleInterval.toInt()) {
            // With a 10 knot maximum, the 4 knot circle sits at 0.4 of the radius; boat speeds
            // above 10 knots fall outside the drawn circle.
            val currentRadius = (i / maxSpeedKnots) * radius
            canvas.drawCircle(viewCenterX, viewCenterY, currentRadius.toFloat(), gridPaint)
        }
    }

    /**
     * Draws TWA labels around the perimeter and speed labels on the axes.
     */
    private fun drawTwaLabels(canvas: Canvas) {
        // TWA labels (0-360 degrees clockwise, with 0/360 at top)
        for (i in 0 until 360 step twaInterval) {
            val displayAngleRad = Math.toRadians(i.toDouble())
            val labelRadius = radius + 40f // Position labels slightly outside the circle
            val x = viewCenterX + labelRadius * cos(displayAngleRad).toFloat()
            val y = viewCenterY + labelRadius * sin(displayAngleRad).toFloat() + textPaint.textSize / 3 // Adjust for text baseline

            // Adjust display for standard polar plots where 0/360 is top
            val polarAngle = (i + 90) % 360 // Shift so 0 is top
            canvas.drawText(polarAngle.toString(), x, y, textPaint)
        }

        // Speed labels on the axes (speed from center)
        for (i in 0..maxSpeedKnots.toInt() step speedCircleInterval.toInt()) {
            if (i > 0) { // Don't label center
                val currentRadius = (i / maxSpeedKnots) * radius
                // Label on the left side
                canvas.drawText(i.toString(), viewCenterX - currentRadius.toFloat() - 10f, viewCenterY + textPaint.textSize / 3, textPaint)
                // Label on the right side
                canvas.drawText(i.toString(), viewCenterX + currentRadius.toFloat() + 10f, viewCenterY + textPaint.textSize / 3, textPaint)
            }
        }
    }

    /**
     * Draws the "no sail zone" for head-to-wind sailing.
     */
    private fun drawNoSailZone(canvas: Canvas) {
        // drawArc measures clockwise from the positive x axis, so 270 is straight up; with 20
        // degrees the wedge runs from 250 to 290, centred on the wind.
        val startAngle = (270 - noSailZoneAngle).toFloat()
        val sweepAngle = (2 * noSailZoneAngle).toFloat()
        val oval = RectF(viewCenterX - radius, viewCenterY - radius, viewCenterX + radius, viewCenterY + radius)
        // useCenter = true fills a pie slice out to the full radius rather than a thin band along
        // the edge.
        canvas.drawArc(oval, startAngle, sweepAngle, true, noSailZonePaint)
    }

    /**
     * Draws the target polar curve for a given True Wind Speed.
     */
    private fun drawPolarCurve(canvas: Canvas, polarTable: PolarTable, tws: Double) {
        val path = Path()
        var firstPoint = true
        // Iterate through TWA from 0 to 180 degrees for one side of the boat
        for (twa in 0..180) {
            val bsp = polarTable.interpolateBsp(tws, twa.toDouble())
            // Points with zero or negative target speed are skipped, so the path only joins angles
            // that have a target; if none do, it stays empty and nothing is drawn.
            if (bsp > 0) {
                // Canvas angles run clockwise from the positive x axis, so 270 is straight up; TWA
                // 90 maps to 360 % 360 = 0, the right side, which is starboard.
                val angleRad = Math.toRadians(((270 + twa) % 360).toDouble()) // Convert to canvas angle (0/360 is top)
                val currentRadius = (bsp / maxSpeedKnots) * radius
                val x = viewCenterX + currentRadius.toFloat() * cos(angleRad).toFloat()
                val y = viewCenterY + currentRadius.toFloat() * sin(angleRad).toFloat()

                if (firstPoint) {
                    path.moveTo(x, y)
                    firstPoint = false
                } else {
                    path.lineTo(x, y)
                }
            }
        }
        // Mirror the curve for the other side of the boat
        for (twa in 180 downTo 0) {
            val bsp = polarTable.interpolateBsp(tws, twa.toDouble())
            if (bsp > 0) {
                // Mirrors the same speeds to the left: TWA 90 maps to 180, and TWA 0 and 180 land
                // on the same points as in the first loop, joining the two halves.
                val angleRad = Math.toRadians((270 - twa).toDouble()) // Mirror angle
                val currentRadius = (bsp / maxSpeedKnots) * radius
                val x = viewCenterX + currentRadius.toFloat() * cos(angleRad).toFloat()
                val y = viewCenterY + currentRadius.toFloat() * sin(angleRad).toFloat()
                // The return half always uses lineTo, so it continues from the last starboard
                // point even when the first loop added none.
                path.lineTo(x, y)
            }
        }
        canvas.drawPath(path, polarCurvePaint)
    }

    /**
     * Plots the current boat's performance (BSP vs. TWA).
     */
    private fun drawCurrentPerformance(canvas: Canvas, twa: Double, bsp: Double) {
        // For a negative TWA the angle is 270 + twa, which puts the point on the port side, but
        // onDraw only calls this with TWA above zero.
        val angleRad = Math.toRadians(if (twa >= 0) (270 + twa) % 360 else 270 + twa) // Convert to canvas angle
        val currentRadius = (bsp / maxSpeedKnots) * radius
        val x = viewCenterX + currentRadius.toFloat() * cos(angleRad).toFloat()
        val y = viewCenterY + currentRadius.toFloat() * sin(angleRad).toFloat()
        canvas.drawCircle(x, y, 10f, currentPerformancePaint)
    }

    /**
     * Draws indicators for optimal upwind (beating) and downwind (running) VMG angles.
     */
    private fun drawOptimalVmgAngles(canvas: Canvas, polarTable: PolarTable, tws: Double) {
        val optimalUpwindTwa = polarTable.findOptimalUpwindTwa(tws)
        // A zero or negative optimum, which is what PolarTable returns when no bracket is found,
        // suppresses the arrows.
        if (optimalUpwindTwa > 0) {
            val bspAtOptimalUpwind = polarTable.interpolateBsp(tws, optimalUpwindTwa)
            // The 1.05 factor carries the arrow just past the curve, so it stays visible rather
            // than ending on the curve line.
            val currentRadius = ((bspAtOptimalUpwind / maxSpeedKnots) * radius).toFloat() * 1.05f // Slightly outside the curve

            // Draw for starboard side
            val starboardAngleRad = Math.toRadians((270 + optimalUpwindTwa) % 360)
            val xStarboard = viewCenterX + currentRadius * cos(starboardAngleRad).toFloat()
            val yStarboard = viewCenterY + currentRadius * sin(starboardAngleRad).toFloat()
            canvas.drawLine(viewCenterX, viewCenterY, xStarboard, yStarboard, optimalVmgPaint)

            // Draw for port side (mirrored)
            val portAngleRad = Math.toRadians(270 - optimalUpwindTwa)
            val xPort = viewCenterX + currentRadius * cos(portAngleRad).toFloat()
            val yPort = viewCenterY + currentRadius * sin(portAngleRad).toFloat()
            canvas.drawLine(viewCenterX, viewCenterY, xPort, yPort, optimalVmgPaint)
        }

        val optimalDownwindTwa = polarTable.findOptimalDownwindTwa(tws)
        if (optimalDownwindTwa > 0) {
            val bspAtOptimalDownwind = polarTable.interpolateBsp(tws, optimalDownwindTwa)
            val currentRadius = ((bspAtOptimalDownwind / maxSpeedKnots) * radius).toFloat() * 1.05f // Slightly outside the curve

            // Draw for starboard side
            val starboardAngleRad = Math.toRadians((270 + optimalDownwindTwa) % 360)
            val xStarboard = viewCenterX + currentRadius * cos(starboardAngleRad).toFloat()
            val yStarboard = viewCenterY + currentRadius * sin(starboardAngleRad).toFloat()
            canvas.drawLine(viewCenterX, viewCenterY, xStarboard, yStarboard, optimalVmgPaint)
            
            // Draw for port side (mirrored)
            val portAngleRad = Math.toRadians(270 - optimalDownwindTwa)
            val xPort = viewCenterX + currentRadius * cos(portAngleRad).toFloat()
            val yPort = viewCenterY + currentRadius * sin(portAngleRad).toFloat()
            canvas.drawLine(viewCenterX, viewCenterY, xPort, yPort, optimalVmgPaint)
        }
    }

    /**
     * Sets the polar table to be used for drawing.
     */
    fun setPolarTable(table: PolarTable) {
        polarTable = table
        invalidate()
    }

    /**
     * Updates the current boat's performance data for real-time plotting.
     */
    fun setCurrentPerformance(tws: Double, twa: Double, bsp: Double) {
        this.currentTws = tws
        this.currentTwa = twa
        this.currentBsp = bsp
        // invalidate only schedules a redraw; these values are read in the next onDraw pass.
        invalidate() // Request a redraw
    }
}
