/*
 * Thin subclasses of OwnerProducer, ExtrasProducer and SettingsObserver that forward their
 * constructor arguments unchanged; all behaviour lives in those parents.
 */
package helpers

import callbacks.ExtrasProducer
import configbase.BaseWidgetConfigActivity
import configbase.OwnerProducer
import configbase.SettingsObserver

// Lambdas of the merged build under other names (see configbase.OwnerProducer and its neighbours).

class ActivityFunction(activity: BaseWidgetConfigActivity, id: Int) : OwnerProducer(activity, id)

class FactoryFunction(activity: BaseWidgetConfigActivity, id: Int) : ExtrasProducer(activity, id)

/**
 * Unlike the other two, it takes no activity, only the id and the body.
 */
class ResultObserver(id: Int, body: (Any?) -> Unit) : SettingsObserver(id, body)
