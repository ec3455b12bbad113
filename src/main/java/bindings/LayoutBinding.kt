package bindings

import android.view.View

/** A view binding (androidx.viewbinding.ViewBinding's contract): the root view of its layout. */
interface LayoutBinding {
    fun getRoot(): View
}
