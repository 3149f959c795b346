package de.zalnenia.backend.logging;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import de.zalnenia.ErgoApplication;
import de.zalnenia.backend.persistence.LanguageStorage;
import de.zalnenia.backend.workout.WorkoutInterval;
import de.zalnenia.frontend.activities.ErgoActivity;
import de.zalnenia.frontend.activities.startmenu.StartMenu;

import timber.log.Timber;

/**
 * Setup for firebaseAnalytics
 */
public class EventLogger
{
	/**
	 * Starts false. Every event and property method returns early until enableAnalytics(true) is
	 * called, except setupAnalytics and updateAnalyticsData.
	 */
	private static boolean enabled = false;

	public static void logAdminDialogEvent(Context con, String categoryID)
	{
		if (!enabled)
		{
			return;
		}
		// The category id is sent as both item id and item name, under the fixed category
		// "admin_pw_dia".
		logItemView(con, categoryID, categoryID, "admin_pw_dia");
	}

	public static void logItemView(Context context, String itemID, String itemName, String categoryID)
	{
		if (!enabled)
		{
			return;
		}
		Bundle bundle = createBaseParams(itemID, itemName, categoryID);

		FirebaseAnalytics fa = FirebaseAnalytics.getInstance(context);

		fa.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle);
	}

	private static Bundle createBaseParams(String idString, String itemName, String categoryID)
	{
		Bundle mp = new Bundle();
		// All three values are normalized by cleanString, and null inputs stay null.
		mp.putString(FirebaseAnalytics.Param.ITEM_ID, cleanString(idString));
		mp.putString(FirebaseAnalytics.Param.ITEM_NAME, cleanString(itemName));
		mp.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, cleanString(categoryID));
		return mp;
	}

	public static void logView(Context con, String viewName)
	{
		if (!enabled)
		{
			return;
		}
		Bundle bundle = createBaseParams(viewName, viewName, "view");

		FirebaseAnalytics fa = FirebaseAnalytics.getInstance(con);

		fa.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle);
	}

	public static void logCalibrationEvent(Context con, String calibrationAction)
	{
		if (!enabled)
		{
			return;
		}
		calibrationAction = cleanString(calibrationAction);
		Bundle bundle = createBaseParams(calibrationAction, calibrationAction, "calibration");

		FirebaseAnalytics fa = FirebaseAnalytics.getInstance(con);
		fa.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle);
	}

	public static void logClickEvent(Context context, Bundle inputData)
	{
		if (!enabled)
		{
			return;
		}
		String btnName = inputData.getString("name");

		Bundle bundle = createBaseParams(btnName, btnName, "click");
		// Bundle.getInt returns 0 when "counter" is absent, so the value parameter is then 0.
		bundle.putLong("value", inputData.getInt("counter"));

		FirebaseAnalytics fa = FirebaseAnalytics.getInstance(context);

		fa.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle);
	}

	/**
	 * Log errors
	 *
	 * @param con  Context
	 * @param name event name
	 */
	public static void logError(Context con, String name)
	{
		if (!enabled)
		{
			return;
		}
		logError(con, name, null);
	}

	public static void logError(Context con, String name, Bundle data)
	{
		if (!enabled)
		{
			return;
		}
		// Without a context or a name there is nothing to log, so the call is dropped silently.
		if (name == null || con == null)
		{
			return;
		}
		name = cleanString(name);
		FirebaseAnalytics fa = FirebaseAnalytics.getInstance(con);
		fa.logEvent(name, data);
	}

	/**
	 * Replace all spaces and hyphens in a String with "_" and makes the string lower case.
	 *
	 * @param input String to be cleaned
	 * @return cleaned String
	 */
	public static String cleanString(String input)
	{
		if (input == null)
		{
			return null;
		}

		// Example: "Heart Rate-Strap" becomes "heart_rate_strap". Applying it twice gives the same
		// result, so values cleaned twice do not change.
		return input.replace(" ", "_").toLowerCase().replace("-", "_");
	}

	/**
	 * Logs custom event to analytics
	 *
	 * @param con  Context
	 * @param name String
	 * @param data Bundle - event parameters
	 */
	public static void logCustomEvent(Context con, String name, Bundle data)
	{
		if (!enabled)
		{
			return;
		}
		if (con == null)
		{
			return;
		}
		try
		{
			FirebaseAnalytics fa = FirebaseAnalytics.getInstance(con);
			// Failures from getInstance or logEvent are logged through Timber and are not
			// propagated to the caller.
			fa.logEvent(cleanString(name), data);
		}
		catch (Exception e)
		{
			Timber.e(e);
		}
	}

	/**
	 * Logs custom event to analytics
	 *
	 * @param con   Context
	 * @param name  String
	 * @param value String - Will be added as parameter with the key "info"
	 */
	public static void logCustomEvent(Context con, String name, String value)
	{
		if (!enabled)
		{
			return;
		}

		Bundle data = new Bundle();
		data.putString("info", value);
		logCustomEvent(con, name, data);
	}

	/**
	 * Logs custom event to analytics
	 *
	 * @param con  Context
	 * @param name String
	 */
	public static void logCustomEvent(Context con, String name)
	{
		if (!enabled)
		{
			return;
		}
		logCustomEvent(con, name, (Bundle) null);
	}

	/**
	 * Log Heart rate device event
	 *
	 * @param con        Context
	 * @param event      event action, also used as the event name
	 * @param devName    Name of the device
	 * @param devMac     MAC address of the device
	 * @param augetechHR true if augletics heartrate monitor
	 */
	public static void logHREvent(Context con, String event, String devName, String devMac, boolean augetechHR)
	{
		if (!enabled)
		{
			return;
		}
		if (con == null)
		{
			return;
		}
		// The MAC address goes into the item id and the device name into the item name, both
		// lower-cased by cleanString.
		Bundle data = createBaseParams(devMac, devName, "hrMonitor");
		data.putBoolean("aug_device", augetechHR);
		data.putString("method", event);
		FirebaseAnalytics fa = FirebaseAnalytics.getInstance(con);
		// The event action is used twice: cleaned as the event name, and uncleaned as the "method"
		// parameter.
		fa.logEvent(cleanString(event), data);
	}

	public static void logLogin(Context con)
	{
		if (!enabled)
		{
			return;
		}
		if (con == null)
		{
			return;
		}
		FirebaseAnalytics fa = FirebaseAnalytics.getInstance(con);
		fa.logEvent(FirebaseAnalytics.Event.LOGIN, null);
	}

	/**
	 * Logs the start or end of a workout interval
	 *
	 * @param interval the interval
	 * @param start    true when the interval starts, false when it ends
	 */
	public static void logWorkoutEvent(WorkoutInterval interval, boolean start)
	{
		if (!enabled)
		{
			return;
		}
		Bundle data = new Bundle();

		// If reading the config throws, the event is still logged with whatever parameters were
		// added before the failure.
		try
		{
			if (interval.getConfig().hasResistanceLevel())
			{
				data.putLong("resistance", interval.getConfig().getResistanceLevel());
			}
			else
			{
				// Intervals without a resistance level report 0, so the parameter is present
				// unless the config read throws.
				data.putLong("resistance", 0);
			}
			data.putString(FirebaseAnalytics.Param.CONTENT_TYPE, interval.getConfig().getValueAsString());
		}
		catch (Exception e)
		{
			Timber.e(e);
		}

		data.putString(FirebaseAnalytics.Param.ITEM_ID, start ? "interval_start" : "interval_end");
		// Nothing is logged when no application instance exists. Start and end events go out under
		// different event names.
		if (ErgoApplication.getInstance() != null && start)
		{
			FirebaseAnalytics.getInstance(ErgoApplication.getInstance()).logEvent(FirebaseAnalytics.Event.LEVEL_START, data);
		}
		else if (ErgoApplication.getInstance() != null)
		{
			try
			{
				// The current discrete resistance step is attached only to interval end events.
				data.putLong(FirebaseAnalytics.Param.LEVEL, ErgoApplication.getHardware().getResistanceAuthority().getDiscreteController().getCurrentStep());
				data.putString(FirebaseAnalytics.Param.LEVEL_NAME, interval.getConfig().getValueAsString());
			}
			catch (Exception e)
			{
				Timber.e(e);
			}
			FirebaseAnalytics.getInstance(ErgoApplication.getInstance()).logEvent(FirebaseAnalytics.Event.LEVEL_END, data);
		}
	}

	/**
	 * Tag workout events like "start", "stop", "pause", "connect", "resume" here
	 *
	 * @param event      String to tag for the event e.g. "start", "stop"
	 * @param workoutID  Optional workout ID that is currently started
	 * @param optionData Add additional workout Data like powerLevel or workoutname (select_content)
	 */
	public static void logWorkoutEvent(String event, String workoutID, Bundle optionData)
	{
		if (!enabled)
		{
			return;
		}
		if (optionData == null)
		{
			optionData = new Bundle();
		}
		// When a bundle is passed in, these keys are written into the caller's bundle itself.
		optionData.putString(FirebaseAnalytics.Param.CONTENT_TYPE, event);
		optionData.putString(FirebaseAnalytics.Param.ITEM_ID, workoutID);

		if (ErgoApplication.getInstance() != null)
		{
			FirebaseAnalytics.getInstance(ErgoApplication.getInstance()).logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, optionData);
		}
	}

	/**
	 * Log a pairing event
	 *
	 * @param con     Context
	 * @param devId   The device ID (preferred Bluetooth MAC)
	 * @param success if connect was successfull
	 */
	public static void logPairingState(Context con, String devId, boolean success)
	{
		if (!enabled)
		{
			return;
		}
		Bundle data = new Bundle();
		// Success is sent as a long, 1 or 0, rather than as a boolean.
		data.putLong(FirebaseAnalytics.Param.SUCCESS, success ? 1 : 0);
		data.putString(FirebaseAnalytics.Param.ITEM_ID, devId);
		data.putString(FirebaseAnalytics.Param.ITEM_NAME, ErgoApplication.getErgoID());         //tag event with ErgoID
		data.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "pairing");
		FirebaseAnalytics fa = FirebaseAnalytics.getInstance(con);
		fa.logEvent("pairing", data);
	}

	public static void logSignUpEvent(Context con, String type)
	{
		if (!enabled)
		{
			return;
		}
		Bundle data = new Bundle();
		data.putString(FirebaseAnalytics.Param.METHOD, type);
		FirebaseAnalytics fa = FirebaseAnalytics.getInstance(con);
		fa.logEvent(FirebaseAnalytics.Event.SIGN_UP, data);
	}

	public static void setUserProperty(Context con, String name, String value)
	{
		if (!enabled)
		{
			return;
		}
		FirebaseAnalytics fa = FirebaseAnalytics.getInstance(con);
		fa.setUserProperty(name, value);
	}

	/**
	 * Reports the given activity as the current screen
	 *
	 * @param activity Activity that should be reported
	 */
	public static void reportActivity(ErgoActivity activity)
	{
		if (!enabled)
		{
			return;
		}
		setCurrentScreen(activity, null, null);
	}

	/**
	 * Logs a screen view.
	 *
	 * @param activity    Activity whose simple class name is reported as the screen class
	 * @param screenName  Screen name that is set as the screenname in firebase.
	 * @param screenClass Not used; the activity's simple class name is reported instead.
	 */
	public static void setCurrentScreen(final Activity activity, String screenName, String screenClass)
	{
		if (!enabled)
		{
			return;
		}
		if (activity == null)
		{
			return;
		}
		try
		{
			Bundle data = new Bundle();

			data.putString(FirebaseAnalytics.Param.SCREEN_NAME, screenName);
			data.putString(FirebaseAnalytics.Param.SCREEN_CLASS, activity.getClass().getSimpleName());
			FirebaseAnalytics fa = FirebaseAnalytics.getInstance(activity);
			fa.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, data);
		}
		catch (Exception e)
		{
			// Any failure is logged with a fixed message, and the exception itself is not passed
			// to Timber.
			Timber.e("Runtime is shutdown");
		}
	}

	public static void setupAnalytics(Context con)
	{
		// Runs regardless of the enabled flag, so these user properties are set even when event
		// logging is off.
		FirebaseAnalytics fa = FirebaseAnalytics.getInstance(con);
		fa.setUserProperty("BUILD_BRANCH", "14.5.6");
		fa.setUserProperty("GIT_SHA", "bcd3aa701");
		fa.setUserProperty("BUILD", "");
		fa.setUserProperty("BUILD_TYPE", "deployment");
		fa.setUserProperty("GIT_USER", "main");
		fa.setUserProperty("versionName", "14.5.6");
		try
		{
			// A failure reading the firmware build string is ignored, and the properties already
			// set above stay in place.
			fa.setUserProperty("OS_FIRMWARE", Build.VERSION.INCREMENTAL);
		}
		catch (Exception ignore)
		{
		}
	}

	/**
	 * Updates analytics information.
	 * DO NOT ADD AMOUNTS !!
	 *
	 * @param con StartMenu used as context
	 */
	public static void updateAnalyticsData(StartMenu con)
	{
		// Each property is set in its own try block so that a failure in one does not skip the
		// other. Like setupAnalytics, this ignores the enabled flag.
		try
		{
			//updates beta user property
			FirebaseAnalytics.getInstance(con).setUserProperty("ver_is_beta", BuildTypeHelper.getStage() == BuildTypeHelper.Stage.BETA ? "true" : "false");
		}
		catch (Exception e)
		{
			Timber.e(e);
		}

		try
		{
			//Update language
			String lang = LanguageStorage.getSelectedLanguage();
			FirebaseAnalytics.getInstance(con).setUserProperty("lang", lang);
		}
		catch (Exception e)
		{
			Timber.e(e);
		}
	}

	public static void enableAnalytics(boolean enable)
	{
		// Takes effect for later calls only. Events skipped while disabled are not replayed.
		enabled = enable;
	}
}
