/*
 * Sizes the square clock bitmaps from the current display metrics.
 */
package display

import android.content.Context

object DisplayUtils {

    /** Side of the square clock bitmaps: the shorter side of the screen. */
    @JvmStatic
    fun getBitmapSize(context: Context): Int {
        val metrics = context.resources.displayMetrics
        // A 1080 x 2340 screen gives 1080 in either orientation.
        return minOf(metrics.widthPixels, metrics.heightPixels)
    }
}
