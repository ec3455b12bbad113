package core.night.clock.events

/** Posted on EventBus to close the screen saver. */
class ScreenEvent
