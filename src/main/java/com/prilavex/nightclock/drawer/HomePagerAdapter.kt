/*
 * Supplies the fragment for each of the seven home pages, building each one through its class's
 * own factory method.
 */
package com.prilavex.nightclock.drawer

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.prilavex.nightclock.analogclock.AnalogClockForFragment
import com.prilavex.nightclock.analogclock.AnalogClockFragment
import com.prilavex.nightclock.analogclock.AnalogClockFragment2
import com.prilavex.nightclock.analogclock.AnalogClockSixFragment
import com.prilavex.nightclock.analogclock.ClockThreeFragment
import com.prilavex.nightclock.analogclock.ClockTwoFragment
import com.prilavex.nightclock.analogclock.DigitalClockFragment

/**
 * The home pager's seven clock previews. Page i shows the face of the wallpaper that
 * HomeFragment installs for page i.
 */
class HomePagerAdapter(private val context: Context, manager: FragmentManager) : FragmentPagerAdapter(manager) {

    /**
     * Must equal the number of pages getItem handles: positions 0 to 5 are listed and 6 falls to
     * else.
     */
    override fun getCount(): Int = 7

    /**
     * FragmentPagerAdapter calls this only when the manager holds no fragment for the position
     * yet, so a new instance is not made on every swipe.
     */
    override fun getItem(position: Int): Fragment = when (position) {
        0 -> ClockTwoFragment.create()
        1 -> AnalogClockFragment2.newInstance()
        2 -> DigitalClockFragment.newInstance()
        3 -> AnalogClockForFragment.createFragment()
        4 -> ClockThreeFragment.create()
        5 -> AnalogClockFragment.createFragment()
        else -> AnalogClockSixFragment.createFragment()
    }
}
