/*
 * Supplies three ViewPager2 pages, each a SensorAnalyzerFragment for one sensor label, in the
 * order Fly, Handle, Motor. A position outside 0 to 2 falls back to the Fly page.
 */
package de.zalnenia.frontend.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import de.zalnenia.frontend.activities.settings.SensorAnalyzerFragment;

public class TestSensorAdapter extends FragmentStateAdapter {



    public TestSensorAdapter(FragmentActivity fragmentActivity) {
        super(fragmentActivity);
    }

    @Override
    public Fragment createFragment(int position) {

        switch (position) {
            case 0:
                return SensorAnalyzerFragment.newInstance("Fly");

           case 1:
                return SensorAnalyzerFragment.newInstance("Handle");
            case 2:
                return  SensorAnalyzerFragment.newInstance("Motor");
        }
        return SensorAnalyzerFragment.newInstance("Fly");
    }

    @Override
    public int getItemCount() {
        // Must match the cases in createFragment; adding a page means changing both.
        return 3;
    }
}
