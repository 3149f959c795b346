/*
 * Shows a read-only diagnostics page with device, board, firmware, sensor, language and time zone
 * values. onCreateView inflates the layout, binds the text views and makes sure a single-thread
 * executor exists. onViewCreated then queues one task that gathers every value off the main thread
 * and posts the finished strings to showTabData on the activity's UI thread. Because the executor
 * has one thread, the task that onResume queues to stop measurement mode runs only after that
 * load. onDestroyView shuts the executor down, and the next onCreateView creates a fresh one.
 */
package de.zalnenia.frontend.activities.settings;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.zalnenia.ErgoApplication;
import de.zalnenia.R;
import de.zalnenia.backend.persistence.LanguageStorage;

import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import timber.log.Timber;

/**
 * Fragment zum Anzeigen der Informationen wie Tablet Name etc.
 */
public class TabDataFragment extends SettingsBannerHolderFragment
{
	/**
	 * Set in onAttach and read on the background thread by getGooglePlayServicesVersion, so the
	 * fragment must be attached before the load task runs.
	 */
	private Context mContext;
	private View view;

	/**
	 * Bound by init from the current view; showTabData writes to these fields and must run on the
	 * UI thread.
	 */
	private TextView tabName;
	private TextView tabType;
	private TextView boardVersion;
	private TextView motorVersion;
	private TextView playVersion;
	private TextView sportsVersion;
	private TextView ergoId;
	private TextView softwareVersion;
	private TextView installedFirmware;
	private TextView availableFirmware;
	private TextView seatSensorConnected;
	private TextView isBeta;
	private TextView systemLanguage;
	private TextView appLanguage;
	private TextView systemTimeZone;
	private TextView boardType;

	/**
	 * Has one worker thread, so tasks run one at a time in the order they were submitted; the load
	 * task and the onResume task share it.
	 */
	private ExecutorService executorService;

	@Override
	public void onAttach(Context context)
	{
		super.onAttach(context);
		this.mContext = context;
	}

	@Override
	public void initialize(Context context)
	{
		super.initialize(context);
		// Creates an executor only when none exists, so repeated initialize calls keep the same
		// executor and its queued tasks.
		if(executorService == null)
		{
			executorService = Executors.newSingleThreadExecutor();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{

		view = inflater.inflate(R.layout.fragment_tablet_test, container, false);
		// Views are bound before anything is queued, so the load task's UI callback finds its
		// target fields already assigned.
		init(view);
		//execute in sequence to load it in background
		if (executorService == null || executorService.isShutdown())
		{
			// onCreateView may run without initialize. Both create only when absent (here also after
			// onDestroyView shut it down), so either path leaves exactly one live executor.
			executorService = Executors.newSingleThreadExecutor();
		}

		return view;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Queued behind any pending load task on the same thread; a failure in the hardware call
		// is logged and does not reach the executor or the UI.
		executorService.submit(() ->
		{
			try
			{
				ErgoApplication.getHardware().getBackgroundThread().stopMeasurementMode();
			}
			catch (Exception e)
			{
				Timber.e(e);
			}
		});
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		// Runs after onCreateView, which has already made sure a live executor exists.
		loadDataInBackground();
	}

	/**
	 * Builds each label as a fixed prefix plus a live value, all on the executor thread so that
	 * hardware and package queries do not block the UI; only the finished strings are passed to
	 * the UI thread.
	 */
	private void loadDataInBackground()
	{
		executorService.submit(() ->
				{

					String tabNameText = "Tablet name: " + ErgoApplication.getTabletName();
					// Concatenating a boolean appends its text, so this label reads true or false
					// for each of the two checks.
					String tabTypeText = "Tablet type: " + "Acme 15 " + ErgoApplication.isCustomTablet() + " ,  Acme 10 " + ErgoApplication.isCustomSmallTablet();
					String boardVersionText = "Board Version: "
							+ ErgoApplication
							.getHardware()
							.getBackgroundThread()
							.getCurrentBoardType();
					String motorVersionText = "Motor type: " + ErgoApplication.getMotorType();
					String playVersionText = "Play version: " + getGooglePlayServicesVersion();
					String sportsVersionText = "Sports version: " + ErgoApplication.isSeatSensorUsageAllowed();
					String ergoIdText = "Ergo ID: " + ErgoApplication.getErgoID();

					String softwareVersionText = "Software version: " + ErgoApplication.getSoftwareHandler().getLocalVersionName();
					String installedFirmwareText = "Installed firmware: "
							+ ErgoApplication
							.getHardware()
							.getBackgroundThread()
							.getInstalledFirmwareVersion();
					String availableFirmwareText = "Available firmware: "
							+ ErgoApplication
							.getHardware()
							.getBackgroundThread()
							.getAvailableFirmwareVersion();
					String seatSensorText = "Seat sensor connected: " + ErgoApplication.getSeatSensorWatchdog().getSensorConnectedFlag();
					String systemLanguageText = "System language: " + Locale.getDefault().getDisplayLanguage();
					String appLanguageText = "App language: " + LanguageStorage.getSelectedLanguage();
					String systemTimeZoneText = "System time zone: " + TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT);
					// Each %b prints one board check as true or false, for example " v4 false v5
					// true v6 false v7 false" when only the v5 check holds.
					String boardTypeText = "Board type: " + String.format(" v4 %b v5 %b v6 %b v7 %b", ErgoApplication.getHardware().getBackgroundThread().isV4(), ErgoApplication.getHardware().getBackgroundThread().isV5(), ErgoApplication.getHardware().getBackgroundThread().isV6(), ErgoApplication.getHardware().getBackgroundThread().isV7c());

					// If the fragment was detached while the task ran, getActivity returns null
					// and the collected values are dropped instead of posted.
					Activity activity = getActivity();
					if (activity == null)
					{
						return;
					}
					activity.runOnUiThread(() ->
							showTabData(tabNameText, tabTypeText, boardVersionText, motorVersionText, playVersionText, sportsVersionText, ergoIdText,
									softwareVersionText, installedFirmwareText, availableFirmwareText, seatSensorText, systemLanguageText, appLanguageText, systemTimeZoneText, boardTypeText)
					);

				}
		);
	}

	/**
	 * Sets each bound text view from the prepared strings; the beta line is a fixed value, not a
	 * loaded one.
	 */
	void showTabData(String tabNameText,
					 String tabTypeText,
					 String boardVersionText,
					 String motorVersionText,
					 String playVersionText,
					 String sportsVersionText,
					 String ergoIdText,
					 String softwareVersionText,
					 String installedFirmwareText,
					 String availableFirmwareText,
					 String seatSensorText,
					 String systemLanguageText,
					 String appLanguageText,
					 String systemTimeZoneText,
					 String boardTypeText)
	{

		tabName.setText(tabNameText);
		tabType.setText(tabTypeText);
		boardVersion.setText(boardVersionText);
		motorVersion.setText(motorVersionText);
		playVersion.setText(playVersionText);
		sportsVersion.setText(sportsVersionText);
		ergoId.setText(ergoIdText);

		softwareVersion.setText(softwareVersionText);
		installedFirmware.setText(installedFirmwareText);
		availableFirmware.setText(availableFirmwareText);
		seatSensorConnected.setText(seatSensorText);
		isBeta.setText("Beta: false");
		systemLanguage.setText(systemLanguageText);
		appLanguage.setText(appLanguageText);
		systemTimeZone.setText(systemTimeZoneText);
		boardType.setText(boardTypeText);

	}

	/**
	 * Looks up the package by name with no extra flags and returns its versionName; if the package
	 * is not installed, the exception is logged and a fixed fallback text is returned, so the
	 * label always gets a value.
	 */
	private String getGooglePlayServicesVersion()
	{
		try
		{
			PackageInfo pInfo = mContext.getPackageManager().getPackageInfo("com.google.android.gms", 0);
			return pInfo.versionName;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			Timber.e(e);
			return "Unbekannt";
		}
	}


	/**
	 * Called from onCreateView with the freshly inflated view; the fields point only into that
	 * view hierarchy.
	 */
	private void init(View view)
	{
		tabName = view.findViewById(R.id.tv_tab_name);
		boardVersion = view.findViewById(R.id.tv_board_version);
		motorVersion = view.findViewById(R.id.tv_motor_version);
		playVersion = view.findViewById(R.id.tv_play_version);
		tabType = view.findViewById(R.id.tv_tab_type);
		sportsVersion = view.findViewById(R.id.tv_sports_version);
		ergoId = view.findViewById(R.id.tv_ergo_id);

		softwareVersion = view.findViewById(R.id.tv_software_version);
		installedFirmware = view.findViewById(R.id.tv_installed_firmware);
		availableFirmware = view.findViewById(R.id.tv_available_firmware);
		seatSensorConnected = view.findViewById(R.id.tv_seat_sensor);
		isBeta = view.findViewById(R.id.tv_beta);

		systemLanguage = view.findViewById(R.id.tv_system_language);
		appLanguage = view.findViewById(R.id.tv_app_language);
		systemTimeZone = view.findViewById(R.id.tv_time_zone);
		boardType = view.findViewById(R.id.tv_board_type);
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		// shutdown lets tasks already queued finish but accepts no new ones; the guard skips an
		// executor that was never created or is already shut down.
		if(executorService != null && !executorService.isShutdown())
		{
			executorService.shutdown();
		}
	}
}
