/*
 * Ties setupViews to the creation of the view, and gives every fragment one click listener whose
 * base action is only the click sound; subclasses add their own handling.
 */
package com.prilavex.nightclock.base2

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import com.prilavex.nightclock.settings.UiHelper

/**
 * Fragments of MainActivity: setupViews runs once the view exists, and each click plays the click
 * sound when the subclass calls super.onClick.
 */
abstract class BaseFragment : Fragment(), View.OnClickListener {

    abstract fun setupViews(view: View)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews(view)
    }

    override fun onClick(v: View) {
        UiHelper.playClickSound(requireContext())
    }

    /**
     * Returns null before the view exists, after it is destroyed, or when no child has that id.
     */
    open fun findCachedView(id: Int): View? = view?.findViewById(id)

    open fun clearViews() {}

    /** True while the fragment is attached to a live activity. */
    fun isFragmentActive(): Boolean = isAdded && activity != null && !requireActivity().isFinishing
}
