/*
 * Feeds a ViewPager with a single page that holds the trend graph statistics fragment, built anew
 * each time the pager asks for it.
 */
package de.zalnenia.frontend.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import de.zalnenia.frontend.fragments.TrendGraphStatsFragment;

public class ViewPagerAdapter extends FragmentPagerAdapter {
    private final int COUNT = 1;

    public ViewPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // Positions 0 and 1 both give the same fragment and any other position throws, but
        // getCount keeps the pager at position 0.
        switch (position) {
            case 0:
            case 1:
                return new TrendGraphStatsFragment();
            default:
                throw new IllegalStateException("Unexpected position: " + position);
        }
    }

    @Override
    public int getCount() {

        return COUNT;
    }
}
