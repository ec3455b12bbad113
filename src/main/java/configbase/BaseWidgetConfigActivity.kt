/*
 * Base of the widget setup screens. onCreate fills the subclass's repository, records the widget
 * id, inflates the binding, then hands over to the subclass hooks. The same repository feeds the
 * view-model factory, which builds every model by reflection, and the ad manager used by showAd.
 * The numbered classes below are function objects the screens pass to view-model, LiveData and ad
 * APIs; each one reaches back into this activity.
 */
package configbase

import android.app.Application
import android.appwidget.AppWidgetManager
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.viewbinding.ViewBinding
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.prilavex.nightclock.setting.SettingActivity
import databinding.WidgetConfigBinding
import repository.CommonRepository

/**
 * A widget configuration screen: shows the layout of inflateBinding, then runs initViews and
 * initData. The number each screen passes is a leftover of the merged build; nothing reads it.
 */
abstract class BaseWidgetConfigActivity(@Suppress("UNUSED_PARAMETER") type: Int) : AppCompatActivity(),
    HasDefaultViewModelProviderFactory {

    /** The widget being placed, from the launcher's APPWIDGET_CONFIGURE intent; null without one. */
    @JvmField var appWidgetId: Int? = null

    private var binding: ViewBinding? = null

    /**
     * Throws until onCreate has inflated the binding.
     */
    fun getBinding(): ViewBinding = binding!!

    abstract fun getCommonRepository(): CommonRepository

    abstract fun inflateBinding(): ViewBinding

    abstract fun initViews()

    abstract fun initData()

    /**
     * getField finds only a public field named commonRepository, declared or inherited, and throws
     * NoSuchFieldException otherwise. It is set before super.onCreate, so nothing later in
     * creation finds it unset.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        // Each screen's public commonRepository field was filled by dependency injection before
        // onCreate; this does the same.
        javaClass.getField("commonRepository").set(this, CommonRepository(applicationContext))
        super.onCreate(savedInstanceState)
        val extras = intent.extras
        // appWidgetId stays null when the intent has no extras or no widget id.
        if (extras != null && extras.containsKey(AppWidgetManager.EXTRA_APPWIDGET_ID)) {
            appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID)
        }
        // The binding must exist before setContentView and the hooks, since getBinding throws
        // until then. initViews runs before initData, so data lands in views that are already set
        // up.
        binding = inflateBinding()
        setContentView(getBinding().getRoot())
        initViews()
        initData()
    }

    fun openSettings() = startActivity(Intent(this, SettingActivity::class.java))

    /** Shows the loaded interstitial, if there is one; hook runs when it is closed. */
    fun showAd(hook: () -> Unit) {
        val ad = getCommonRepository().adManager.interstitial
        // Without a loaded ad, the hook is never called.
        if (!ad.isLoaded()) return
        // The listener is replaced on each call, so only the latest hook runs.
        ad.setAdListener(object : AdListener() {
            override fun onAdClosed() = hook()
        })
        ad.show()
    }

    /** Makes the screens' view models, which take the application and the repository. */
    override val defaultViewModelProviderFactory: ViewModelProvider.Factory = object : ViewModelProvider.Factory {
        // Each view model class needs a public constructor taking exactly Application and
        // CommonRepository; otherwise getConstructor throws NoSuchMethodException.
        override fun <T : ViewModel> create(modelClass: Class<T>): T = modelClass
            .getConstructor(Application::class.java, CommonRepository::class.java)
            .newInstance(application, getCommonRepository())
    }
}

// The small classes the screens construct stand for lambdas of the merged build; their numbers
// told the lambdas apart. A producer pair is numbered store (odd), factory (even).

/** The view-model store (odd number) or factory (even number) of the screen's ViewModelLazy. */
open class OwnerProducer(private val activity: BaseWidgetConfigActivity, private val id: Int) : () -> Any {
    /**
     * For example, id 3 yields the store and id 4 the factory.
     */
    override fun invoke(): Any =
        if (id % 2 == 1) activity.viewModelStore else activity.defaultViewModelProviderFactory
}

/** Hands each value of the view model's LiveData to body. */
open class SettingsObserver(@Suppress("UNUSED_PARAMETER") id: Int, private val body: (Any?) -> Unit) : Observer<Any?> {
    override fun onChanged(value: Any?) = body(value)
}

/** Shows a preview frame in the screen's preview image. */
open class SettingsCallback(private val activity: BaseWidgetConfigActivity, @Suppress("UNUSED_PARAMETER") id: Int) :
    (Any?) -> Unit {
    /**
     * Assumes the binding is a WidgetConfigBinding; a null frame clears the preview.
     */
    override fun invoke(frame: Any?) = (activity.getBinding() as WidgetConfigBinding).preview.setImageBitmap(frame as Bitmap?)
}

/** The ad hook: once an ad has been closed, loads the next one. */
open class SettingsAction(private val activity: BaseWidgetConfigActivity, @Suppress("UNUSED_PARAMETER") id: Int) :
    () -> Unit {
    override fun invoke() = activity.getCommonRepository().adManager.interstitial.loadAd(AdRequest.Builder().build())
}
