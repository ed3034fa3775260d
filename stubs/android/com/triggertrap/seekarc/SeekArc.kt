// Stand-in for the SeekArc library (a circular seek bar), which no registry here serves: only what
// the app uses. max comes from the layout's android:max; touch turns the finger's angle around the
// centre, clockwise from twelve o'clock, into progress.
package com.triggertrap.seekarc

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import kotlin.math.atan2
import kotlin.math.roundToInt

class SeekArc(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    interface OnSeekArcChangeListener {
        fun onProgressChanged(seekArc: SeekArc, progress: Int, fromUser: Boolean)
        fun onStartTrackingTouch(seekArc: SeekArc)
        fun onStopTrackingTouch(seekArc: SeekArc)
    }

    val max = attrs?.getAttributeIntValue("http://schemas.android.com/apk/res/android", "max", 100) ?: 100
    private var current = 0
    private var listener: OnSeekArcChangeListener? = null
    private val trackPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 12 * resources.displayMetrics.density
        color = Color.LTGRAY
    }
    private val progressPaint = Paint(trackPaint).apply { color = Color.rgb(0x21, 0x96, 0xF3) }
    private val arcBounds = RectF()

    var progress: Int
        get() = current
        set(value) = update(value, false)

    fun setOnSeekArcChangeListener(listener: OnSeekArcChangeListener?) {
        this.listener = listener
    }

    private fun update(value: Int, fromUser: Boolean) {
        current = value.coerceIn(0, max)
        listener?.onProgressChanged(this, current, fromUser)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val inset = trackPaint.strokeWidth
        arcBounds.set(inset, inset, width - inset, height - inset)
        canvas.drawArc(arcBounds, -90f, 360f, false, trackPaint)
        canvas.drawArc(arcBounds, -90f, 360f * current / max, false, progressPaint)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_DOWN) listener?.onStartTrackingTouch(this)
        if (event.action != MotionEvent.ACTION_CANCEL) {
            val degrees = Math.toDegrees(atan2(event.x - width / 2.0, height / 2.0 - event.y))
            update(((degrees + 360) % 360 / 360 * max).roundToInt(), true)
        }
        if (event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL) {
            listener?.onStopTrackingTouch(this)
        }
        return true
    }
}
