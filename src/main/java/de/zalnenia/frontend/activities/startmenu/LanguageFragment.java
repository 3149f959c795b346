/*
 * Shows a dialog of six language banners, highlights the stored language and, on a tap, switches
 * the app locale. The tapped banner's tag selects a locale. If it matches the previously stored
 * language the dialog just closes; otherwise applyAppLocale saves the code, sets the JVM default
 * and updates resources, and the app then restarts through CalibrationActivity. On a 12V tablet a
 * confirmation dialog may first offer a device language change instead of the restart. A weakly
 * held StartMenu closes the dialog, and hideDialogHeader switches closing to finishing the host
 * activity.
 */
package de.zalnenia.frontend.activities.startmenu;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import de.zalnenia.ErgoApplication;
import de.zalnenia.R;
import de.zalnenia.backend.persistence.LanguageStorage;
import de.zalnenia.dialogutil.DialogExtensionsKt;
import de.zalnenia.frontend.ErgoOnClickListener;
import de.zalnenia.frontend.activities.ErgoDialogFragment;
import de.zalnenia.frontend.activities.calibration.CalibrationActivity;
import de.zalnenia.frontend.activities.tools.LocaleChangerUtils;
import de.zalnenia.frontend.custumviews.Banner;
import de.zalnenia.frontend.custumviews.DialogHeader;
import de.zalnenia.frontend.custumviews.MultiBannerTable;
import de.zalnenia.frontend.custumviews.SettingsNotification;

import java.lang.ref.WeakReference;
import java.util.Locale;

import timber.log.Timber;

public class LanguageFragment extends ErgoDialogFragment {

	public static String PREF_KEY_LANGUAGE = "language";
	/**
	 * Set by hideDialogHeader; when true, the header is hidden on view creation and
	 * finishThisFragment finishes the host activity instead of asking StartMenu to close.
	 */
	private boolean hideHeader = false;
	private Context mContext;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Kept for the system language dialog, which is shown from inside the click listener.
		mContext = context; // store the Context once
	}

	private DialogHeader dialogHeader;
    Banner englishBanner;
    Banner germanBanner;
	Banner frenchBanner;
	Banner dutchBanner;
	Banner italianBanner;
	Banner spanishBanner;

	private View view;
	/**
	 * Weak so this fragment does not keep StartMenu alive; stays null until setStartMenu is
	 * called.
	 */
	private WeakReference<StartMenu> startMenu;

	private final ErgoOnClickListener mLanguageSelectionListener = new ErgoOnClickListener() {
		@Override
		public void onClickEvent (View v) {
			String selectedLangCode = null;
			try {
				// Each banner carries its language code as tag; a missing or non-String tag leaves
				// the code null and the click is dropped.
				selectedLangCode = (String) v.getTag();
			} catch (Exception ignored) {}

			if (selectedLangCode == null) {
				Timber.e("Failed to dispatch click event for language");
				return;
			}

			final String previousLang = LanguageStorage.getPreviouslySelectedLanguage();
			// Empty string instead of null so the comparison below needs no null check; with
			// nothing stored, any choice counts as a change.
			final String oldLang = previousLang == null
					? ""
					: previousLang;

			String newLang = "";
			// Only a recognised code replaces this; an unrecognised tag reaches the default branch
			// with newLang "de" and the current default locale kept.
			Locale newLocale = Locale.getDefault(); // preserve previous language as fallback

			// when a language is selected indicate it, set the new language and store it
			switch (selectedLangCode) {
				case "en":
					// Each case marks only the tapped banner active and hides the other five.
					englishBanner.showNotificationActive();
					germanBanner.hideNotification();
					frenchBanner.hideNotification();
					dutchBanner.hideNotification();
					italianBanner.hideNotification();
					spanishBanner.hideNotification();
					newLang = "en";
					newLocale = Locale.ENGLISH;
					break;

				case "de":
					englishBanner.hideNotification();
					germanBanner.showNotificationActive();
					frenchBanner.hideNotification();
					dutchBanner.hideNotification();
					italianBanner.hideNotification();
					spanishBanner.hideNotification();
					newLang = "de";
					newLocale = Locale.GERMAN;
					break;

				case "fr":
					englishBanner.hideNotification();
					germanBanner.hideNotification();
					frenchBanner.showNotificationActive();
					dutchBanner.hideNotification();
					italianBanner.hideNotification();
					spanishBanner.hideNotification();
					newLang = "fr";
					newLocale = Locale.FRENCH;
					break;

				case "nl":
					englishBanner.hideNotification();
					germanBanner.hideNotification();
					frenchBanner.hideNotification();
					dutchBanner.showNotificationActive();
					italianBanner.hideNotification();
					spanishBanner.hideNotification();
					newLang = "nl";
					// Dutch and Spanish carry a country as well; English, German and French use
					// language-only constants, and Italian uses Locale.ITALY, which includes the
					// country.
					newLocale = new Locale("nl", "NL");
					break;

				case "it":
					englishBanner.hideNotification();
					germanBanner.hideNotification();
					frenchBanner.hideNotification();
					dutchBanner.hideNotification();
					italianBanner.showNotificationActive();
					spanishBanner.hideNotification();
					newLang = "it";
					newLocale = Locale.ITALY;
					break;

				case "es":
					englishBanner.hideNotification();
					germanBanner.hideNotification();
					frenchBanner.hideNotification();
					dutchBanner.hideNotification();
					italianBanner.hideNotification();
					spanishBanner.showNotificationActive();
					newLang = "es";
					newLocale = new Locale("es", "ES");
					break;

				default:
					newLang = "de";
					break;
			}

			// Example: stored "de" and German tapped gives equal codes, so the dialog closes
			// without a restart; tapping French instead restarts into French.
			if (oldLang.equals(newLang)) {
				Timber.i("Language not changed");
				finishThisFragment();
			} else {
				Timber.d("Language changed. Restarting app");

				// Copied into a final local so the dialog callback below can capture it, since
				// newLocale is reassigned above.
				final Locale targetLocale = newLocale;

				if(startMenu != null) {
					startMenu.get();
				}

				Timber.d("Requested language change to: %s_%s", targetLocale.getLanguage(), targetLocale.getCountry());

				// On a 12V tablet, unless the system-language reboot dialog is disabled, the user is asked
				// whether to change the device language too. A yes changes the system language,
				// and no app restart is triggered here. A no restarts only the app.
				if (ErgoApplication.is12VTablet() && !LanguageStorage.isSystemLanguageRebootDialogDisabled()) {
					Timber.d("Device detected as 12V Tablet → requiring system language confirmation dialog.");
					// The callback runs only after the user answers; both answers apply and store
					// the app locale first.
					DialogExtensionsKt.askSystemLanguageChange(mContext, (wantsSystemChange) -> {
						if (Boolean.TRUE.equals(wantsSystemChange)) {
							Timber.d("User confirmed system language change.");
							applyAppLocale(targetLocale);
							Timber.d("Applying app locale: %s_%s", targetLocale.getLanguage(), targetLocale.getCountry());
							LocaleChangerUtils.changeSystemLanguage(targetLocale.getLanguage(), targetLocale.getCountry());

						} else {
							applyAppLocale(targetLocale);
							Timber.d("User declined system language change. Restarting application only.");
							restartApplicationAfterLanguageChange();

						}
						// The callback has to return a value; nothing uses it, so null is
						// returned.
						return null;
					});
				} else {
					Timber.d("Non-12V Tablet detected → applying app locale immediately.");
					// On other devices the locale is applied and the app restarts without asking.
					applyAppLocale(targetLocale);
					Timber.d("Restarting application after language change.");
					restartApplicationAfterLanguageChange();
				}
			}
		}
	};

	/**
	 * Order matters: the language code is stored and the JVM default set before the resource
	 * configuration is touched, so a null context still leaves both changed. For new Locale("nl",
	 * "NL") only "nl" is stored, dropping the country.
	 */
	private void applyAppLocale(Locale newLocale) {
		if (newLocale == null) {
			Timber.e("applyAppLocale() called with null locale — aborting.");
			return;
		}
		Timber.d("Applying app locale: %s_%s", newLocale.getLanguage(), newLocale.getCountry());

		Timber.d("Saving app language into storage: %s", newLocale.getLanguage());
		LanguageStorage.setSelectedLanguage(newLocale.getLanguage());

		Timber.d("Setting JVM default locale.");
		Locale.setDefault(newLocale);

		Context ctx = getContext();
		// A detached fragment has no context; storage and default locale are already updated at
		// this point.
		if (ctx == null) {
			Timber.w("applyAppLocale() → getContext() returned null. Skipping resource update.");
			return;
		}

		try {
			Resources res = ctx.getResources();
			Configuration config = res.getConfiguration();

			Timber.d("Updating resource configuration with new locale.");
			config.setLocale(newLocale);
			// Updates the Resources object of the fragment's context, so strings loaded from it
			// afterwards follow the new locale; failures are only logged.
			res.updateConfiguration(config, res.getDisplayMetrics());

			Timber.d("App locale successfully applied.");
		} catch (Exception e) {
			Timber.e(e, "Failed to apply app locale!");
		}
	}

	/**
	 * Does nothing unless ErgoApplication reports a current activity. It closes the language
	 * dialog and shows a 2500 ms notice. 2600 ms later, once the notice has gone, it starts
	 * CalibrationActivity and calls finishAffinity, which closes that activity and those below it
	 * in the task with the same affinity, so the app comes back up in the new language.
	 */
	private void restartApplicationAfterLanguageChange() {
        if(ErgoApplication.getCurrentActivity() != null) {
            // Close the language settings before performing any relevant operation
            if (startMenu != null && startMenu.get() != null) {
                startMenu.get().closeLanguageSettings();
            }

            // create a notification informing the user that a the language settings were changed and the app will reset
            SettingsNotification.makeText(getActivity(), getString(R.string.language_restart_title), getString(R.string.language_restart_msg), 2500L);

            // Leave some time for the notification to disappear before closing the activity where the change occurred
            Handler handler = new Handler();
            // The no-argument Handler binds to the calling thread's looper, so the delayed block
            // runs on the thread that handled the click.
            handler.postDelayed(() -> {

                // reset all the other activities
				if(ErgoApplication.getCurrentActivity() != null) {
					// The current activity is read again because it may have changed during the
					// 2600 ms wait.
					Intent calibrationIntent = new Intent(ErgoApplication.getCurrentActivity(), CalibrationActivity.class);
					ErgoApplication.getCurrentActivity().startActivity(calibrationIntent);
					ErgoApplication.getCurrentActivity().finishAffinity();
				}

            }, 2600L);
        }
	}

	@Override
	public View onCreateView(
			LayoutInflater inflater,
			ViewGroup container,
			Bundle savedInstanceState
	) {
		view = inflater.inflate(R.layout.language_fragment, container, false);
		RelativeLayout backgroundLayout = view.findViewById(R.id.dialogBackground);

		// Exact class comparison: the blue background applies only when the host is StartMenu
		// itself, not a subclass or another activity.
		if(getActivity() != null && getActivity().getClass() == (StartMenu.class)) {
			try {
				backgroundLayout.setBackgroundResource(R.drawable.background_blue_gauss2);
			} catch (Exception ignored) {
				Timber.w(ignored);
			}
		}

		dialogHeader = view.findViewById(R.id.dialogHeader);
        dialogHeader.setTitle(getString(R.string.settings_language_options_desc));
		dialogHeader.setCloseBtnOnClickListener(new ErgoOnClickListener() {
            @Override
            public void onClickEvent(View view) {
                // Needs setStartMenu to have been called before the close button is pressed.
                startMenu.get().closeLanguageSettings();
            }

        });

        // Covers hideDialogHeader being called before the view existed, when dialogHeader was
        // still null.
        if (hideHeader) dialogHeader.setVisibility(View.GONE);

		MultiBannerTable multiBannerTable = view.findViewById(R.id.multiLineBubbleTable1);

		englishBanner = new Banner(getContext(),getString(R.string.english_language),R.drawable.icon_english);
		englishBanner.setDescText(getString(R.string.click_here_to_select_english));
		germanBanner   = new Banner(getContext(),getString(R.string.german_language),R.drawable.icon_german);
		germanBanner.setDescText(getString(R.string.click_here_to_select_german));
		frenchBanner   = new Banner(getContext(),getString(R.string.french_language),R.drawable.icon_french);
		frenchBanner.setDescText(getString(R.string.click_here_to_select_french));
		dutchBanner   = new Banner(getContext(),getString(R.string.dutch_language),R.drawable.icon_dutch);
		dutchBanner.setDescText(getString(R.string.click_here_to_select_dutch));
		italianBanner   = new Banner(getContext(),getString(R.string.italian_language),R.drawable.icon_italy);
		italianBanner.setDescText(getString(R.string.click_here_to_select_italian));
		spanishBanner   = new Banner(getContext(),getString(R.string.spanish_language),R.drawable.icon_spain);
		spanishBanner.setDescText(getString(R.string.click_here_to_select_spanish));

		// Tags must match the codes in the click listener's switch; banners are added with Spanish
		// before Italian.
		englishBanner.setTag("en");
		englishBanner.setOnClickListener(mLanguageSelectionListener);
		multiBannerTable.addBanner(englishBanner);

		germanBanner.setTag("de");
		germanBanner.setOnClickListener(mLanguageSelectionListener);
		multiBannerTable.addBanner(germanBanner);

		frenchBanner.setTag("fr");
		frenchBanner.setOnClickListener(mLanguageSelectionListener);
		multiBannerTable.addBanner(frenchBanner);

		dutchBanner.setTag("nl");
		dutchBanner.setOnClickListener(mLanguageSelectionListener);
		multiBannerTable.addBanner(dutchBanner);

		spanishBanner.setTag("es");
		spanishBanner.setOnClickListener(mLanguageSelectionListener);
		multiBannerTable.addBanner(spanishBanner);

		italianBanner.setTag("it");
		italianBanner.setOnClickListener(mLanguageSelectionListener);
		multiBannerTable.addBanner(italianBanner);

		// Highlights the stored language on each view creation; any other code falls to the
		// default and highlights English.
		switch (LanguageStorage.getSelectedLanguage()) {
			case "en":
				englishBanner.showNotificationActive();
				break;
			case "de":
				germanBanner.showNotificationActive();
				break;
			case "fr":
				frenchBanner.showNotificationActive();
				break;
			case "nl":
				dutchBanner.showNotificationActive();
				break;
			case "es":
				spanishBanner.showNotificationActive();
				break;
			case "it":
				italianBanner.showNotificationActive();
				break;
			default:
				// when the actual language is not yet set to some option -> select it as english (default)
				englishBanner.showNotificationActive();
		}
		
		return view;
	}

	/**
	 * Closes the same way as the header's close button unless the header is hidden, in which case
	 * the whole host activity finishes.
	 */
	private void finishThisFragment() {
		if (hideHeader) {
            if(getActivity() != null) getActivity().finish();
        } else {
            if(startMenu != null) {
	            startMenu.get().closeLanguageSettings();
            }
        }
	}

	/**
	 * Reloads the header title from resources for use after a locale change; does nothing before
	 * the view exists.
	 */
	public void updateLanguages(){
        if(dialogHeader != null) dialogHeader.setTitle(getString(R.string.settings_language_options_desc));
	}

	public void hideDialogHeader() {
		if(dialogHeader != null) {
			dialogHeader.setVisibility(View.GONE);
		}
		// Recorded so that onCreateView also hides the header if it runs later.
		this.hideHeader = true;
	}

	public void setStartMenu(StartMenu startMenu) {
		this.startMenu = new WeakReference<>(startMenu);
	}

	/**
	 * Returns the view kept from onCreateView; null before inflation.
	 */
	@Override
	public View getView() {
		return view;
	}
}
