package app.clock.core.event

/** Posted on EventBus when a setting changes, so clocks that keep a drawn face render it again. */
class ChangeEvent
