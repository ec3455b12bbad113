/*
 * Gives the configbase function objects fixed names. Each class only forwards its constructor
 * arguments to its configbase base, except ExtrasProducer, which supplies the activity's default
 * creation extras.
 */
package callbacks

import androidx.lifecycle.viewmodel.CreationExtras
import configbase.BaseWidgetConfigActivity
import configbase.OwnerProducer
import configbase.SettingsAction
import configbase.SettingsCallback
import configbase.SettingsObserver

// Lambdas of the merged build under other names (see configbase.OwnerProducer and its neighbours).

class ActivityProducer(activity: BaseWidgetConfigActivity, id: Int) : OwnerProducer(activity, id)

/** The creation extras of the screen's ViewModelLazy. */
open class ExtrasProducer(private val activity: BaseWidgetConfigActivity, @Suppress("UNUSED_PARAMETER") id: Int) :
    () -> CreationExtras {
    /**
     * The id is ignored; every instance returns its activity's extras whenever it is invoked.
     */
    override fun invoke() = activity.defaultViewModelCreationExtras
}

class ObserverAdapter(id: Int, body: (Any?) -> Unit) : SettingsObserver(id, body)

class ObserverCallback(activity: BaseWidgetConfigActivity, id: Int) : SettingsCallback(activity, id)

class ReadyCallback(activity: BaseWidgetConfigActivity, id: Int) : SettingsAction(activity, id)
