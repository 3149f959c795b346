/*
 * Shows four live sensor counters taken from hardware samples. A listener registered in onResume
 * and removed in onPause copies each FreqLvl1 sample's flywheel, handle, stepper encoder and seat
 * values into text views through a post on the root view. The background and header setters must
 * be called before the view is created, since onCreateView reads them once. The close button asks
 * the start menu to close the fragment in standalone mode and otherwise pops the parent back
 * stack.
 */
package de.zalnenia.frontend.activities.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import java.lang.ref.WeakReference;

import de.zalnenia.ErgoApplication;
import de.zalnenia.R;
import de.zalnenia.backend.hardware.HardwareSample;
import de.zalnenia.backend.workout.SimpleWorkoutSampleListener;
import de.zalnenia.databinding.SupportArrowFragLayoutBinding;
import de.zalnenia.frontend.ErgoOnClickListener;
import de.zalnenia.frontend.activities.startmenu.StartMenu;

/**
 * Sensor check for support: shows the live flywheel, handle, motor and seat sensor counters, so
 * each sensor can be seen reacting while the machine is moved.
 */
public class SupportArrowsFragment extends Fragment {

    /**
     * True when opened over the start menu, which is then asked to close it.
     */
    private final boolean standalone;
    /**
     * 0 leaves the layout's own background.
     */
    private int backgroundResource;
    private boolean headerEnabled;
    /**
     * Held weakly, so this fragment does not keep the start menu from being collected.
     */
    private WeakReference<StartMenu> startMenu;
    private SupportArrowFragLayoutBinding binding;

    private final SimpleWorkoutSampleListener sensorListener = new SimpleWorkoutSampleListener() {
        @Override
        public String getName() {
            return "SupportArrowsFragment";
        }

        @Override
        public void onHardwareSampleFreqLvl1(HardwareSample.FreqLvl1 sample) {
            // Samples that arrive while no view exists are dropped.
            if (binding == null) {
                return;
            }
            // The post runs the update on the view's thread, and binding is checked again there
            // because the view can be destroyed between posting and running.
            binding.getRoot().post(() -> {
                if (binding == null) {
                    return;
                }
                binding.flywheel.setText(String.valueOf(sample.flywheelCounter));
                binding.handle.setText(String.valueOf(sample.handleCounter));
                binding.motor.setText(String.valueOf(sample.stepperEncoderPosition));
                binding.seatSensor.setText(String.valueOf(sample.seatCounter));
            });
        }
    };

    public SupportArrowsFragment() {
        // No-argument constructor for the framework; it opens in non-standalone mode.
        this(false);
    }

    public SupportArrowsFragment(boolean standalone) {
        this.standalone = standalone;
    }

    public void setBackground(int backgroundResource) {
        this.backgroundResource = backgroundResource;
    }

    public void enableHeader() {
        headerEnabled = true;
    }

    public void setStartMenu(StartMenu startMenu) {
        this.startMenu = new WeakReference<>(startMenu);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = SupportArrowFragLayoutBinding.inflate(inflater, container, false);
        if (backgroundResource != 0) {
            binding.background.setBackgroundResource(backgroundResource);
        }
        if (headerEnabled) {
            binding.headerArrowSupport.setTitle(getString(R.string.support_arrows_title));
            binding.headerArrowSupport.setCloseBtnOnClickListener(new ErgoOnClickListener("close-support-arrows") {
                @Override
                public void onClickEvent(View v) {
                    // If the start menu reference is unset or already cleared, it falls back to
                    // popping the back stack.
                    if (standalone && startMenu != null && startMenu.get() != null) {
                        startMenu.get().closeSupportArrowFragment();
                    } else {
                        getParentFragmentManager().popBackStack();
                    }
                }
            });
        } else {
            binding.headerArrowSupport.setVisibility(View.GONE);
        }
        return binding.getRoot();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Counters update only while the fragment is resumed.
        ErgoApplication.addWorkoutSampleListener(sensorListener);
    }

    @Override
    public void onPause() {
        super.onPause();
        ErgoApplication.removeWorkoutSampleListener(sensorListener);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // With the binding cleared, samples that arrive later are ignored.
        binding = null;
    }
}
