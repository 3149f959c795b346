package de.zalnenia.frontend.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter

import de.zalnenia.frontend.fragments.TrendGraphSlidingFragment

/**
 * Pages of the history trend graph: position 5 is the current period, each lower position one
 * period further back. Every page reads its position from the shared view model.
 */
class TrendGraphPagerAdapter(fragmentManager: FragmentManager, lifecycle: Lifecycle) :
    FragmentStateAdapter(fragmentManager, lifecycle) {

    override fun getItemCount(): Int = PAGE_COUNT

    override fun createFragment(position: Int): Fragment = TrendGraphSlidingFragment()

    companion object {
        const val PAGE_COUNT = 6
    }
}
