/*
 * Binds PreviewLoop to six view models. Their fields go in as mutable property references, so the
 * loop can read and replace the model's own faceBitmap, canvasBitmap, canvas and lastMinute, and
 * each frame is posted to mutableState.
 */
package render

import com.prilavex.nightclock.viewmodels.*
import tasks.PreviewLoop

// The preview of widget ClockN draws that widget's face (tasks.PreviewLoop).

class Clock4Loop(m: Clock4ViewModel) :
    PreviewLoop(m, "4", m::faceBitmap, m::canvasBitmap, m::canvas, m::lastMinute, m.mutableState)

/**
 * Each tag matches the one the widget's updater in widgetsupport passes, so the preview and the
 * widget draw the same face; "4" above matches widgetbase's Clock4UpdateTask.
 */
class Clock5Loop(m: Clock5ViewModel) :
    PreviewLoop(m, "5", m::faceBitmap, m::canvasBitmap, m::canvas, m::lastMinute, m.mutableState)

class Clock6Loop(m: Clock6ViewModel) :
    PreviewLoop(m, "6", m::faceBitmap, m::canvasBitmap, m::canvas, m::lastMinute, m.mutableState)

class Clock7Loop(m: Clock7ViewModel) :
    PreviewLoop(m, "7", m::faceBitmap, m::canvasBitmap, m::canvas, m::lastMinute, m.mutableState)

class Clock8MinimalLoop(m: Clock8MinimalViewModel) :
    PreviewLoop(m, "8Minimal", m::faceBitmap, m::canvasBitmap, m::canvas, m::lastMinute, m.mutableState)

class Clock9RomanLoop(m: Clock9RomanViewModel) :
    PreviewLoop(m, "9Roman", m::faceBitmap, m::canvasBitmap, m::canvas, m::lastMinute, m.mutableState)
