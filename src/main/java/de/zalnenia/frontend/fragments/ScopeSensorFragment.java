/*
 * Shows a pager of chart pages driven by a row of buttons, starts the matching hardware
 * measurement mode when a button is pressed, and captures screenshots of the current page. The
 * buttons and the pager stay in step through a page-change callback that recolours the buttons.
 * The screenshot button either hands off to an oscilloscope capture for certain pages or grabs
 * this fragment's view, uploads it and steps to the next page. A single-thread executor lives from
 * attach to detach. A callback shared through ExtensionsKt lets a finished motor test jump the
 * pager to page 5 while the view exists.
 */
package de.zalnenia.frontend.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Group;
import androidx.viewpager2.widget.ViewPager2;

import de.zalnenia.ErgoApplication;
import de.zalnenia.R;
import de.zalnenia.frontend.activities.settings.SettingsBannerHolderFragment;
import de.zalnenia.frontend.adapter.ChartPagerAdapter;
import de.zalnenia.utils.CustomChartManager;
import de.zalnenia.utils.ExtensionsKt;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import timber.log.Timber;

public class ScopeSensorFragment extends SettingsBannerHolderFragment {
  private Button mFlyBtn, mHandleBtn, mEncoderBtn, mScreenshotBtn, tabTestBtn, motor2Btn, motor3Btn, motor4Btn, motorFly,
      nameScreenshot;
  private Spinner spinner;
  private CheckBox autoScreenshot;
  private ViewPager2 viewPager;
  private Context mContext;
  private View view;
  private Group group;
  private EditText etImgName;
  private ExecutorService executorService;
  /**
   * Time in milliseconds of the last accepted screenshot click; 0 means none has been taken yet,
   * which turns the throttle off.
   */
  private long screenShotClickEvent = 0;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    view = inflater.inflate(R.layout.fragment_scope_sensor, container, false);
    setViews(view);
    return view;
  }

  /**
   * Looks up all widgets, then wires the spinner and listeners; the pager must be found before
   * clickListeners sets its adapter.
   */
  private void setViews(View view) {
    group = view.findViewById(R.id.group);
    mScreenshotBtn = view.findViewById(R.id.button_screenshot);
    tabTestBtn = view.findViewById(R.id.button_tab_test);
    autoScreenshot = view.findViewById(R.id.cb_auto_ss);
    spinner = view.findViewById(R.id.spinner_interval);

    motor2Btn = view.findViewById(R.id.button_encoder_);
    mHandleBtn = view.findViewById(R.id.button_handle);
    mFlyBtn = view.findViewById(R.id.button_fly);
    mEncoderBtn = view.findViewById(R.id.button_encoder);

    etImgName = view.findViewById(R.id.et_img_name);
    viewPager = view.findViewById(R.id.viewPager);
    motor3Btn = view.findViewById(R.id.motor3);
    motor4Btn = view.findViewById(R.id.motor4);
    motorFly = view.findViewById(R.id.motor_fly);
    nameScreenshot = view.findViewById(R.id.button_name_screenshot);

    // Swiping is turned off, so pages change only through the buttons or code.
    viewPager.setUserInputEnabled(false);

    setUpSpinner();

    // Selects index 1 so the chart interval starts at 5000 ms; this triggers the spinner listener
    // set up just above.
    spinner.setSelection(1);
    clickListeners();
  }

  @Override
  public void onAttach(@NonNull Context context) {
    super.onAttach(context);
    mContext = context;
    // A new executor is created when none exists yet or onDetach has shut the old one down.
    if (executorService == null || executorService.isShutdown()) {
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
   * Colours every button gray, then marks the one given in yellow.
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

    // A completed motor test with refresh true moves the pager to page 5 without animation, on the
    // main thread because the callback may come from elsewhere; the lambda returns null since the
    // assigned function type expects a result.
    ExtensionsKt.testCompleted = refresh -> {
      if (refresh) {
        new Handler(Looper.getMainLooper()).post(() -> {
          viewPager.setCurrentItem(5, false);
        });
        Timber.d("motor test is completed receiving callback ");
      }
      return null;
    };
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Swaps in a no-op so later test completions no longer touch this fragment's destroyed pager.
    ExtensionsKt.testCompleted = refresh -> null;
  }

  /**
   * Mode numbers are passed straight to the hardware background thread; nothing happens when no
   * hardware is present.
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
      // Any exception here, including no hardware being present, is swallowed so destruction still
      // completes.
      ErgoApplication.getHardware().getBackgroundThread().stopMeasurementMode();
    } catch (Exception e) {

    }
  }

  /**
   * Throttled capture: clicks at 1000, 4000 and 6500 ms record a shot at 1000, ignore 4000 (3000 <
   * 5000) and accept 6500 (5500 ≥ 5000), since an ignored click does not reset the stamp.
   */
  private void takeAndUploadScreenshot() {

    // Ignore clicks within 5 seconds of the previous screenshot
    if (screenShotClickEvent != 0 && (System.currentTimeMillis() - screenShotClickEvent) < 5000) {
      return;
    } else {
      screenShotClickEvent = System.currentTimeMillis();
    }

    if (executorService != null) {
      executorService.submit(() -> {
        // The capture and upload are posted back to the main thread, because the view and pager
        // are read and changed there.
        new Handler(Looper.getMainLooper()).post(() -> {
          Bitmap bitmap = takeScreenshot(view);
          if (bitmap != null) {
            String name = etImgName.getText().toString().trim();
            int pos = viewPager.getCurrentItem();
            ExtensionsKt.saveUploadScreenshot(mContext, name, bitmap, pos);
            // Advances one page after each upload unless the current page is already the last.
            if (pos < viewPager.getAdapter().getItemCount() - 1) {
              viewPager.setCurrentItem(pos + 1);
            }
          }
        });
      });
    }
  }

  private void setUpSpinner() {
    // Create an ArrayAdapter using a string array from resources
    ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(mContext,
        R.array.update_intervals, android.R.layout.simple_spinner_item);

    // Specify the layout to use when the list of choices appears
    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

    // Apply the adapter to the spinner
    spinner.setAdapter(adapter);

    spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Maps the chosen spinner index to the chart's shape-removal interval in milliseconds; any
        // other index leaves the current value unchanged.
        switch (position) {
          case 0:
            CustomChartManager.REMOVE_SHAPE_INTERVAL_TIME = 500;
            break;
          case 1:
            CustomChartManager.REMOVE_SHAPE_INTERVAL_TIME = 5000;
            break;
          case 2:
            CustomChartManager.REMOVE_SHAPE_INTERVAL_TIME = 20000;
            break;
        }
      }

      @Override
      public void onNothingSelected(AdapterView<?> parent) {

      }
    });
  }

  /**
   * Turns on the view's drawing cache, builds a bitmap from it, then turns the cache off again.
   */
  public static Bitmap takeScreenshot(View view) {
    view.setDrawingCacheEnabled(true);
    // Get the screenshot bitmap
    Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
    view.setDrawingCacheEnabled(false); // Clear cache to free up memory

    return bitmap;
  }

  private void clickListeners() {

    // Seven pages are used by the buttons below (0 to 6); the adapter supplies them from the
    // hosting activity.
    ChartPagerAdapter adapter = new ChartPagerAdapter(getActivity());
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

    // Set checked listener for autoScreenshot checkbox
    autoScreenshot.setOnCheckedChangeListener((buttonView, isChecked) ->
        ExtensionsKt.isAutoSsEnable = isChecked);
    // Colours the buttons for page 0 at once, since setting the first page does not go through the
    // callback registered above.
    updateButtonSelection(0);
    // Handle tab test button click
    tabTestBtn.setOnClickListener(v -> viewPager.setCurrentItem(0));

    // Each measurement button starts its mode and then shows its page; mode and page numbers
    // differ (fly 1→1, handle 2→2, encoder 4→3).
    mFlyBtn.setOnClickListener(v -> {
      startMeasurement(1);
      viewPager.setCurrentItem(1);
    });

    mHandleBtn.setOnClickListener(v -> {
      startMeasurement(2);
      viewPager.setCurrentItem(2);
    });

    mEncoderBtn.setOnClickListener(v -> {
      // Highlights the encoder button straight away, before the pager move reaches the page
      // callback.
      updateButtonSelection(3);
      startMeasurement(4);
      viewPager.setCurrentItem(3);
    });

    mScreenshotBtn.setOnClickListener(v -> {
      int position = viewPager.getCurrentItem();
      // Pages 4 and 6 are routed to the oscilloscope capture with a label; every other page, page
      // 5 included, falls through to the view screenshot.
      Map<Integer, String> screenshotMap = Map.of(
          4, "Motor2",
          6, "Motor4");
      if (screenshotMap.containsKey(position)) {
        ExtensionsKt.takeOscScreenshot.invoke(true, screenshotMap.get(position));
        return;
      }
      takeAndUploadScreenshot();
    });

    motor2Btn.setOnClickListener(v -> viewPager.setCurrentItem(4));
    motor3Btn.setOnClickListener(v -> viewPager.setCurrentItem(5));
    motor4Btn.setOnClickListener(v -> viewPager.setCurrentItem(6));
    motorFly.setOnClickListener(v -> {
    });

    // Toggles the image-name field between shown and gone; a gone field keeps its text, which is
    // still read when naming uploads.
    nameScreenshot.setOnClickListener(v -> {
      if (etImgName.getVisibility() == View.VISIBLE) {
        etImgName.setVisibility(View.GONE);
      } else {
        etImgName.setVisibility(View.VISIBLE);
      }
    });
    // On Done the keyboard is hidden and the action consumed; other actions return false so
    // default handling runs.
    etImgName.setOnEditorActionListener((v, actionId, event) -> {
      if (actionId == EditorInfo.IME_ACTION_DONE) {
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
          imm.hideSoftInputFromWindow(etImgName.getWindowToken(), 0);
        }
        return true;
      }
      return false;
    });

  }

  /**
   * Resets all eight buttons to dark gray, then highlights the button for pages 0 to 6; motorFly
   * is never highlighted, and other positions leave all buttons gray.
   */
  private void updateButtonSelection(int position) {
    tabTestBtn.setBackgroundColor(getResources().getColor(android.R.color.darker_gray));
    mFlyBtn.setBackgroundColor(getResources().getColor(android.R.color.darker_gray));
    mHandleBtn.setBackgroundColor(getResources().getColor(android.R.color.darker_gray));
    mEncoderBtn.setBackgroundColor(getResources().getColor(android.R.color.darker_gray));

    motor2Btn.setBackgroundColor(getResources().getColor(android.R.color.darker_gray));
    motor3Btn.setBackgroundColor(getResources().getColor(android.R.color.darker_gray));
    motor4Btn.setBackgroundColor(getResources().getColor(android.R.color.darker_gray));
    motorFly.setBackgroundColor(getResources().getColor(android.R.color.darker_gray));

    switch (position) {
      case 0:
        tabTestBtn.setBackgroundColor(getResources().getColor(android.R.color.holo_blue_light));
        break;
      case 1:
        mFlyBtn.setBackgroundColor(getResources().getColor(android.R.color.holo_blue_light));
        break;
      case 2:
        mHandleBtn.setBackgroundColor(getResources().getColor(android.R.color.holo_blue_light));
        break;
      case 3:
        mEncoderBtn.setBackgroundColor(getResources().getColor(android.R.color.holo_blue_light));
        break;
      case 4:
        motor2Btn.setBackgroundColor(getResources().getColor(android.R.color.holo_blue_light));
        break;
      case 5:
        motor3Btn.setBackgroundColor(getResources().getColor(android.R.color.holo_blue_light));
        break;
      case 6:
        motor4Btn.setBackgroundColor(getResources().getColor(android.R.color.holo_blue_light));
        break;
    }
  }
}
