/*
 * A ViewBinding for widget_config: inflate creates the view tree with no parent, and the
 * constructor looks up the four views once so callers can use the fields.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import androidx.viewbinding.ViewBinding
import com.prilavex.nightclock.R

/** The view binding of layout widget_config, the widget configuration screens' layout. */
class WidgetConfigBinding private constructor(private val root: View) : ViewBinding {

    @JvmField val preview: ImageView = root.findViewById(R.id.preview)
    @JvmField val btnSettings: Button = root.findViewById(R.id.btnSettings)
    @JvmField val btnDone: Button = root.findViewById(R.id.btnDone)
    @JvmField val btnCancel: Button = root.findViewById(R.id.btnCancel)

    override fun getRoot() = root

    companion object {
        /**
         * With a null parent and attachToRoot false, the caller must attach getRoot() itself, for
         * example through setContentView.
         */
        @JvmStatic
        fun inflate(inflater: LayoutInflater) = WidgetConfigBinding(inflater.inflate(R.layout.widget_config, null, false))
    }
}
