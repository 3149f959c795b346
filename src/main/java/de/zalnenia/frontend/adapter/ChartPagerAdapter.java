/*
 * Supplies the seven pages of a swipeable chart view. Page 0 is the tab data fragment. Pages 1 to
 * 3 are sensor analyzers for "Fly", "Handle" and "Motor". Pages 4 to 6 are the three motor encoder
 * fragments.
 */
package de.zalnenia.frontend.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import de.zalnenia.frontend.activities.settings.MotorEncoderFragment;
import de.zalnenia.frontend.activities.settings.MotorEncoderFragmentFour;
import de.zalnenia.frontend.activities.settings.MotorEncoderFragmentThree;
import de.zalnenia.frontend.activities.settings.SensorAnalyzerFragment;
import de.zalnenia.frontend.activities.settings.TabDataFragment;

public class ChartPagerAdapter extends FragmentStateAdapter
{
    public ChartPagerAdapter(FragmentActivity fragmentActivity)
    {
        super(fragmentActivity);
    }

    @Override
    public Fragment createFragment(int position)
    {
        switch (position)
        {
            case 0:
                return new TabDataFragment();
            case 1:
                return SensorAnalyzerFragment.newInstance("Fly");
            case 2:
                return SensorAnalyzerFragment.newInstance("Handle");
            case 3:
                return SensorAnalyzerFragment.newInstance("Motor");
            case 4:
                return new MotorEncoderFragment();
            case 5:
                return new MotorEncoderFragmentThree();
            case 6:
                return new MotorEncoderFragmentFour();
            // Not reached while getItemCount returns 7, but it falls back to the first page.
            default:
                return new TabDataFragment();
        }
    }


    @Override
    public int getItemCount()
    {
        // Must match the number of cases in createFragment. A larger count would show extra data
        // pages through the default case, and a smaller one would hide the last pages.
        return 7;
    }
}
