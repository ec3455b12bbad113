/*
 * Two subclasses that add nothing of their own: each passes the activity and id straight to
 * SettingsCallback or SettingsAction, which gives those behaviours separate class names.
 */
package handlers

import configbase.BaseWidgetConfigActivity
import configbase.SettingsAction
import configbase.SettingsCallback

// Lambdas of the merged build under other names (see configbase.OwnerProducer and its neighbours).

class ActivityCallback(activity: BaseWidgetConfigActivity, id: Int) : SettingsCallback(activity, id)

class ActivityAction(activity: BaseWidgetConfigActivity, id: Int) : SettingsAction(activity, id)
