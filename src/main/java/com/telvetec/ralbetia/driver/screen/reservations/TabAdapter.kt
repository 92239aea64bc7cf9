/*
 * Feeds a ViewPager fragments and tab titles from two parallel lists, so position i always pairs
 * the i-th title with the i-th fragment.
 */
package com.telvetec.ralbetia.driver.screen.reservations

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class TabAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
    private val tabTitle = ArrayList<String>()
    private val fragments = ArrayList<Fragment>()

    /**
     * The order of the add calls sets the tab order.
     */
    fun add(title: String, fragment: Fragment) {
        tabTitle.add(title)
        fragments.add(fragment)
    }

    override fun getItem(position: Int): Fragment = fragments[position]
    override fun getCount(): Int = fragments.size
    override fun getPageTitle(position: Int): CharSequence? = tabTitle[position]

}
