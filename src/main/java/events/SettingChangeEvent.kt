package events

/** Posted on the EventBus whenever a setting is written (settings.Preferences.putValue). */
class SettingChangeEvent
