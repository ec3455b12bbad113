package render

import com.prilavex.nightclock.viewmodels.*
import tasks.PreviewLoop
import kotlin.coroutines.Continuation

// The preview of widget ClockN draws that widget's face (tasks.PreviewLoop). The last argument is
// the continuation a compiled suspend lambda takes; unused.

class Clock4Loop(m: Clock4ViewModel, k: Continuation<*>?) :
    PreviewLoop(m, "4", m::faceBitmap, m::canvasBitmap, m::canvas, m::lastMinute, m.mutableState)

class Clock5Loop(m: Clock5ViewModel, k: Continuation<*>?) :
    PreviewLoop(m, "5", m::faceBitmap, m::canvasBitmap, m::canvas, m::lastMinute, m.mutableState)

class Clock6Loop(m: Clock6ViewModel, k: Continuation<*>?) :
    PreviewLoop(m, "6", m::faceBitmap, m::canvasBitmap, m::canvas, m::lastMinute, m.mutableState)

class Clock7Loop(m: Clock7ViewModel, k: Continuation<*>?) :
    PreviewLoop(m, "7", m::faceBitmap, m::canvasBitmap, m::canvas, m::lastMinute, m.mutableState)

class Clock8MinimalLoop(m: Clock8MinimalViewModel, k: Continuation<*>?) :
    PreviewLoop(m, "8Minimal", m::faceBitmap, m::canvasBitmap, m::canvas, m::lastMinute, m.mutableState)

class Clock9RomanLoop(m: Clock9RomanViewModel, k: Continuation<*>?) :
    PreviewLoop(m, "9Roman", m::faceBitmap, m::canvasBitmap, m::canvas, m::lastMinute, m.mutableState)
