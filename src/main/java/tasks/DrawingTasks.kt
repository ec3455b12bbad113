/*
 * Joins FaceLoop to the configuration screens' previews. PreviewLoop takes the application from
 * the view model, both as FaceLoop's context and for a new AppPreferences, and passes the model's
 * own fields as mutable property references. It overrides only show, which posts each finished
 * frame to the model's LiveData. The ClockN tasks differ only in view model and tag.
 */
package tasks

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.prilavex.nightclock.clockface.FaceLoop
import com.prilavex.nightclock.viewmodels.*
import preferences.AppPreferences
import kotlin.reflect.KMutableProperty0

/** A configuration screen's preview loop: each frame goes to the view model's LiveData. */
abstract class PreviewLoop(
    model: AndroidViewModel, widget: String, faceBitmap: KMutableProperty0<Bitmap?>, frame: KMutableProperty0<Bitmap?>,
    canvas: KMutableProperty0<Canvas?>, drawnMinute: KMutableProperty0<Int>, private val frames: MutableLiveData<Any?>
) : FaceLoop(model.getApplication(), widget, AppPreferences(model.getApplication()), faceBitmap, frame, canvas, drawnMinute) {

    override fun show(frame: Bitmap) {
        // setValue notifies observers at once and throws off the main thread, so show must be
        // called on it; observers receive the frame typed as Any?.
        frames.value = frame
    }
}

// The preview of widget ClockN draws that widget's face.

class Clock0DrawingTask(m: Clock0ViewModel) :
    PreviewLoop(m, "0", m::bitmap, m::backBitmap, m::canvas, m::cachedValue, m.mutableLiveData)

/**
 * Each tag is the one the widget's task in widgetbase passes, for example "2Digital" for
 * Clock2DigitalUpdateTask; faces 4 to 9 are previewed through render's loops instead.
 */
class Clock1DrawingTask(m: Clock1ViewModel) :
    PreviewLoop(m, "1", m::bitmap, m::backBitmap, m::canvas, m::cachedValue, m.mutableLiveData)

class Clock2DigitalDrawingTask(m: Clock2DigitalViewModel) :
    PreviewLoop(m, "2Digital", m::bitmap, m::backBitmap, m::canvas, m::cachedValue, m.mutableLiveData)

class Clock3DrawingTask(m: Clock3ViewModel) :
    PreviewLoop(m, "3", m::bitmap, m::backBitmap, m::canvas, m::cachedValue, m.mutableLiveData)

class Clock10DrawingTask(m: Clock10ViewModel) :
    PreviewLoop(m, "10", m::bitmap, m::backBitmap, m::canvas, m::cachedValue, m.mutableLiveData)

class Clock11DrawingTask(m: Clock11ViewModel) :
    PreviewLoop(m, "11", m::bitmap, m::backBitmap, m::canvas, m::cachedValue, m.mutableLiveData)

class Clock12DrawingTask(m: Clock12ViewModel) :
    PreviewLoop(m, "12", m::bitmap, m::backBitmap, m::canvas, m::cachedValue, m.mutableLiveData)

class Clock13DrawingTask(m: Clock13ViewModel) :
    PreviewLoop(m, "13", m::bitmap, m::backBitmap, m::canvas, m::cachedValue, m.mutableLiveData)
