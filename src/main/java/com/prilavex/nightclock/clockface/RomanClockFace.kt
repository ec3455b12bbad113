/*
 * Draws the dial of a DrawnFace: two rings with a band of ticks between them, then twelve serif
 * numerals inside.
 */
package com.prilavex.nightclock.clockface

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Typeface
import core.night.clock.renderers.DrawnFace

/**
 * The Roman face of Clock9RomanWidget: a ringed dial with minute ticks and the hours in Roman
 * numerals (hands and colours as every DrawnFace draws them).
 */
object RomanClockFace : DrawnFace() {

    private val numerals = arrayOf("XII", "I", "II", "III", "IV", "V", "VI", "VII", "VIII", "IX", "X", "XI")

    override fun dial(canvas: Canvas, cx: Float, cy: Float, r: Float, paint: Paint) {
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = r * 0.02f
        canvas.drawCircle(cx, cy, r * 0.95f, paint)
        canvas.drawCircle(cx, cy, r * 0.84f, paint)
        for (i in 0 until 60) {
            val a = i * 6f
            // Every fifth tick falls on an hour, 30 degrees apart, and is drawn thicker.
            paint.strokeWidth = if (i % 5 == 0) r * 0.025f else r * 0.01f
            canvas.drawLine(px(cx, a, r * 0.84f), py(cy, a, r * 0.84f), px(cx, a, r * 0.95f), py(cy, a, r * 0.95f), paint)
        }
        paint.style = Paint.Style.FILL
        paint.textAlign = Paint.Align.CENTER
        paint.textSize = r * 0.15f
        paint.typeface = Typeface.SERIF
        for (h in 0 until 12) {
            // Index 0, XII, sits at 0 degrees, the top; index 3, III, sits at 90 degrees, at cx +
            // 0.68r, cy.
            val a = h * 30f
            // drawText puts the baseline at y, so adding a third of the text size lowers the
            // numeral to sit roughly centred on its point.
            canvas.drawText(numerals[h], px(cx, a, r * 0.68f), py(cy, a, r * 0.68f) + paint.textSize / 3f, paint)
        }
    }
}
