/*
 * Builds a settings page of three banners: how workout progress is shown, how performance is
 * shown, and whether the rowing screen layout is remembered. Each choice banner is first checked
 * from the value read through UnitsStorage. Each option's click listener then checks that option
 * and writes its fixed key string back, so the stored value and the visible tick stay in step. The
 * background drawable is applied only if it is passed in through setBackground before onCreateView
 * runs.
 */
package de.zalnenia.frontend.activities.settings;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import de.zalnenia.R;
import de.zalnenia.backend.logging.EventLogger;
import de.zalnenia.backend.persistence.UnitsStorage;
import de.zalnenia.backend.tools.LogCatcher;
import de.zalnenia.frontend.ErgoOnClickListener;
import de.zalnenia.frontend.custumviews.Banner;
import de.zalnenia.frontend.custumviews.MultipleChoiceBanner;

import java.util.ArrayList;
import java.util.Arrays;

import timber.log.Timber;

/**
 * All units fragment
 */
public class UnitsFragment extends Fragment
{

	/**
	 * Screen name reported to EventLogger on each resume.
	 */
	private static final String TAG = "UnitsFragment";

	private RelativeLayout background;
	private BitmapDrawable backgroundImage;
	private View view;
	private OldSettingsFragmentCallback settings;

	private final int hiddenDebugOverlayClickCounter = 0;
	private long lastTouchTime;
	private static final long MAX_TOUCH_INTERVAL = 2000;

	/**
	 * Format pattern for rowing layout keys; the constants below fill the %s, so UI_PREFS_POWER
	 * gives "frontend.activities.rowing.rui_config_power".
	 */
	private static final String UI_PREFS_LOCAL_KEY = "frontend.activities.rowing.rui_config_%s";
	private static final String UI_PREFS_POWER = "power";
	private static final String UI_PREFS_RIGHT = "right_small";
	private static final String UI_PREFS_RIGHT_LARGE = "right";
	private static final String UI_PREFS_LEFT = "left_small";
	private static final String UI_PREFS_COACH = "coach_setting";
	private static final String UI_PREFS_FRAGMENT = "bottom_fragment";


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{

		view = inflater.inflate(R.layout.settings_units, container, false);
		background = view.findViewById(R.id.dialogBackground);
		// If applying the background fails, the error is logged at debug level so the page still
		// builds.
		try
		{
			background.setBackground(backgroundImage);
		}
		catch (Exception e)
		{
			Timber.d(Log.getStackTraceString(e));
		}
		// Registering a listener makes the background clickable, so taps on it are handled here
		// and do nothing further.
		background.setOnClickListener(new ErgoOnClickListener("background")
		{
			@Override
			public void onClickEvent(View v)
			{

			}
		});

		LinearLayout bannerView = view.findViewById(R.id.banner_view);

		// exercise units
		String[] measures = {getString(R.string.metres_choice), getString(R.string.calories_choice)};
		ArrayList<String> choiceMeasures = new ArrayList<>(Arrays.asList(measures));
		final MultipleChoiceBanner trainingMeasureBanner = new MultipleChoiceBanner(getActivity(), getString(R.string.workout_progress_units), choiceMeasures, R.drawable.icon_distance_yellow);
		trainingMeasureBanner.setCheckBoxColor(Banner.CheckBoxColor.YELLOW);
		// Only the exact value "calories" selects the second option; any other stored value,
		// including "metres", checks the first.
		if (UnitsStorage.getWorkoutUnit().equals("calories"))
		{
			trainingMeasureBanner.setChoiceChecked(1);
		}
		else
		{
			trainingMeasureBanner.setChoiceChecked(0);
		}
		trainingMeasureBanner.setChoiceClickListener(0, new ErgoOnClickListener()
		{
			@Override
			public void onClickEvent(View v)
			{
				trainingMeasureBanner.setChoiceChecked(0);
				UnitsStorage.setWorkoutUnit("metres");
			}
		});

		trainingMeasureBanner.setChoiceClickListener(1, new ErgoOnClickListener()
		{
			@Override
			public void onClickEvent(View v)
			{
				trainingMeasureBanner.setChoiceChecked(1);
				UnitsStorage.setWorkoutUnit("calories");
			}
		});
		bannerView.addView(trainingMeasureBanner);

		// workout performance units
		String[] performMeasures = {getString(R.string.kph_choice), getString(R.string.minutes_distance_choice), getString(R.string.calph_choice), getString(R.string.watts_choice)};
		ArrayList<String> choicePerformMeasures = new ArrayList<>(Arrays.asList(performMeasures));
		final MultipleChoiceBanner speedMeasureBanner = new MultipleChoiceBanner(getActivity(), getString(R.string.workout_performance_units), choicePerformMeasures, R.drawable.icon_runner2_yellow);
		speedMeasureBanner.setCheckBoxColor(Banner.CheckBoxColor.YELLOW);
		String storedPerformUnit = UnitsStorage.getPerformMeasureUnit();
		// Stored values map to indexes 1 to 3; anything unmatched, such as "kilometres_per_hour",
		// falls back to index 0, which is the value that option 0 writes.
		if (storedPerformUnit.equals("minutes_per_distance"))
		{
			speedMeasureBanner.setChoiceChecked(1);
		}
		else if (storedPerformUnit.equals("calories_per_hour"))
		{
			speedMeasureBanner.setChoiceChecked(2);
		}
		else if (storedPerformUnit.equals("watts"))
		{
			speedMeasureBanner.setChoiceChecked(3);
		}
		else
		{
			speedMeasureBanner.setChoiceChecked(0);
		}
		// Option indexes follow the order of performMeasures, so the label array and these four
		// listeners must stay in the same order.
		speedMeasureBanner.setChoiceClickListener(0, new ErgoOnClickListener()
		{
			@Override
			public void onClickEvent(View v)
			{
				speedMeasureBanner.setChoiceChecked(0);
				UnitsStorage.setPerformMeasureUnit("kilometres_per_hour");
			}
		});
		speedMeasureBanner.setChoiceClickListener(1, new ErgoOnClickListener()
		{
			@Override
			public void onClickEvent(View v)
			{
				speedMeasureBanner.setChoiceChecked(1);
				UnitsStorage.setPerformMeasureUnit("minutes_per_distance");
			}
		});
		speedMeasureBanner.setChoiceClickListener(2, new ErgoOnClickListener()
		{
			@Override
			public void onClickEvent(View v)
			{
				speedMeasureBanner.setChoiceChecked(2);
				UnitsStorage.setPerformMeasureUnit("calories_per_hour");
			}
		});

		speedMeasureBanner.setChoiceClickListener(3, new ErgoOnClickListener()
		{
			@Override
			public void onClickEvent(View v)
			{
				speedMeasureBanner.setChoiceChecked(3);
				UnitsStorage.setPerformMeasureUnit("watts");
			}
		});
		bannerView.addView(speedMeasureBanner);

		// store ui prefs banner
		final Banner storeUIPrefsBanner = new Banner(getActivity(), getString(R.string.rowing_ui_config_title), true);
		storeUIPrefsBanner.setDescText(getString(R.string.rowing_ui_config_desc));
		storeUIPrefsBanner.setCheckBoxColor(Banner.CheckBoxColor.YELLOW);
		// The checkbox reflects the stored flag as it was when the view was built.
		if (!UnitsStorage.getAutoSaveRowingUIConfigEnabled())
		{
			storeUIPrefsBanner.setUnchecked();
		}
		else
		{
			storeUIPrefsBanner.setChecked();
		}
		storeUIPrefsBanner.setOnClickListener(new ErgoOnClickListener("store_ui_prefs_banner")
		{
			@Override
			public void onClickEvent(View v)
			{
				// Reads the stored flag rather than the checkbox, so each click inverts the
				// persisted value.
				final boolean wasEnabled = UnitsStorage.getAutoSaveRowingUIConfigEnabled();

				LogCatcher.dropBreadCrump(LogCatcher.BreadCrump.CLICK, wasEnabled ? "disabling store UI prefs" : "enabling store UI prefs", "main-settings-activity", 0L);
				UnitsStorage.setAutoSaveRowingUIConfigEnabled(!wasEnabled);
				// Enabling only flips the flag and the tick. Disabling also removes the six saved
				// layout keys, so turning the option off discards any layout already remembered.
				if (!wasEnabled)
				{
					storeUIPrefsBanner.setChecked();
				}
				else
				{
					storeUIPrefsBanner.setUnchecked();
					UnitsStorage.removeKey(String.format(UI_PREFS_LOCAL_KEY, UI_PREFS_POWER));
					UnitsStorage.removeKey(String.format(UI_PREFS_LOCAL_KEY, UI_PREFS_COACH));
					UnitsStorage.removeKey(String.format(UI_PREFS_LOCAL_KEY, UI_PREFS_FRAGMENT));
					UnitsStorage.removeKey(String.format(UI_PREFS_LOCAL_KEY, UI_PREFS_LEFT));
					UnitsStorage.removeKey(String.format(UI_PREFS_LOCAL_KEY, UI_PREFS_RIGHT));
					UnitsStorage.removeKey(String.format(UI_PREFS_LOCAL_KEY, UI_PREFS_RIGHT_LARGE));
				}
			}
		});
		bannerView.addView(storeUIPrefsBanner);

		return view;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		EventLogger.setCurrentScreen(getActivity(), TAG, null);
	}

	private void deleteUIConfigLocally(){

	}

	/**
	 * Returns the view saved in onCreateView, which is null until that method has run.
	 */
	@Override
	public View getView()
	{
		return view;
	}

	/**
	 * Only stores the drawable; onCreateView applies it, so a call made after the view exists has
	 * no visible effect until the view is rebuilt.
	 */
	public void setBackground(BitmapDrawable backgroundImage)
	{
		this.backgroundImage = backgroundImage;
	}
}
