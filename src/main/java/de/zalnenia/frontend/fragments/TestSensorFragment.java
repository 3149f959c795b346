/*
 * Shows a three-page sensor test pager that only changes page through three buttons, each of which
 * also starts a hardware measurement mode. A page-change callback recolours the buttons so the
 * button of the shown page stays highlighted. Measurement stops when the fragment is destroyed. A
 * single-thread executor is created on attach and shut down on detach.
 */
package de.zalnenia.frontend.fragments;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager2.widget.ViewPager2;

import de.zalnenia.ErgoApplication;
import de.zalnenia.R;
import de.zalnenia.frontend.activities.settings.SettingsBannerHolderFragment;
import de.zalnenia.frontend.adapter.TestSensorAdapter;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import timber.log.Timber;

public class TestSensorFragment extends SettingsBannerHolderFragment {
  private Button mFlyBtn, mHandleBtn, mEncoderBtn;
    private ViewPager2 viewPager;
    private View view;
  private Context mContext;


  private ExecutorService executorService;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    view = inflater.inflate(R.layout.fragment_test_sensor, container, false);
    setViews(view);
    return view;
  }

  /**
   * The pager is found and swipe input disabled before clickListeners attaches the adapter and
   * callbacks.
   */
  private void setViews(View view) {
    mHandleBtn = view.findViewById(R.id.button_handle);
    mFlyBtn = view.findViewById(R.id.button_fly);
    mEncoderBtn = view.findViewById(R.id.button_encoder);
      viewPager = view.findViewById(R.id.viewPager);
      viewPager.setUserInputEnabled(false);
    clickListeners();
  }

  @Override
  public void onAttach(@NonNull Context context) {
    super.onAttach(context);
    mContext = context;
    // The executor is only created when the field is still null.
    if (executorService == null) {
      executorService = Executors.newSingleThreadExecutor();
    }
  }

  @Override
  public void onDetach() {
    super.onDetach();
    if (executorService != null && !executorService.isShutdown()) {
      executorService.shutdown();
    }
  }

  /**
   * Sets the three buttons to gray and the chosen one to yellow.
   */
  private void highlightButton(Button selectedButton) {
    mHandleBtn.setBackgroundColor(Color.GRAY);
    mFlyBtn.setBackgroundColor(Color.GRAY);
    mEncoderBtn.setBackgroundColor(Color.GRAY);
    selectedButton.setBackgroundColor(Color.YELLOW);
  }

  @Override
  public void initialize(Context context) {
    super.initialize(context);
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
  }

  /**
   * Does nothing without hardware; otherwise the mode number goes directly to the hardware
   * background thread.
   */
  public void startMeasurement(int mode) {
    if (ErgoApplication.getHardware() != null) {
      ErgoApplication.getHardware().getBackgroundThread().startMeasurementMode(mode);
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    Timber.d("calling the onPause");
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    Timber.d("calling the onDestroy");
    try {
      // Exceptions, such as those thrown when no hardware is present, are swallowed so teardown
      // carries on.
      ErgoApplication.getHardware().getBackgroundThread().stopMeasurementMode();
    } catch (Exception e) {

    }
  }

    private void clickListeners() {

        TestSensorAdapter adapter = new TestSensorAdapter(getActivity());
        viewPager.setAdapter(adapter);
        viewPager.setOffscreenPageLimit(1);
        viewPager.setCurrentItem(0);

        // Listen for page selection changes to update button colors
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                updateButtonSelection(position);
            }
        });
        // Highlights page 0's button up front, since setting the first page does not trigger the
        // callback above.
        updateButtonSelection(0);

        // Set listeners to switch tabs when buttons are clicked
        mFlyBtn.setOnClickListener(v -> {
            // Here pages follow button order (fly 0, handle 1, encoder 2) while modes stay 1, 2
            // and 4 as in the scope screen.
            startMeasurement(1);
            viewPager.setCurrentItem(0);
        });

        mHandleBtn.setOnClickListener(v -> {
            startMeasurement(2);
            viewPager.setCurrentItem(1);
        });

        mEncoderBtn.setOnClickListener(v -> {
            // Marks the encoder button at once rather than waiting for the page callback.
            updateButtonSelection(2);
            startMeasurement(4);
            viewPager.setCurrentItem(2);
        });
    }

    /**
     * Grays all three buttons, then highlights the one for position 0, 1 or 2; any other position
     * leaves all three gray.
     */
    private void updateButtonSelection(int position) {
        // Reset all button colors
        mFlyBtn.setBackgroundColor(getResources().getColor(android.R.color.darker_gray));
        mHandleBtn.setBackgroundColor(getResources().getColor(android.R.color.darker_gray));
        mEncoderBtn.setBackgroundColor(getResources().getColor(android.R.color.darker_gray));

        // Update the selected button color
        switch (position) {
            case 0:
                mFlyBtn.setBackgroundColor(getResources().getColor(android.R.color.holo_blue_light));
                break;
            case 1:
                mHandleBtn.setBackgroundColor(getResources().getColor(android.R.color.holo_blue_light));
                break;
            case 2:
                mEncoderBtn.setBackgroundColor(getResources().getColor(android.R.color.holo_blue_light));
                break;
        }
    }
}
