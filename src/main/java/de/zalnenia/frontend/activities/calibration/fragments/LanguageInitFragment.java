/*
 * Offers six language banners. A click on one marks it as active, stores its code as the language
 * preference, switches both the default locale and the resource locale, and reports the
 * ChooseLanguage step as complete. Each banner carries its language code as its view tag, and one
 * shared click listener reads that tag to choose its case. The dialog header gets a title, but its
 * close button is hidden. That button's listener would close the language settings through a
 * StartMenu held by a weak reference.
 */
package de.zalnenia.frontend.activities.calibration.fragments;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import de.zalnenia.ErgoApplication;
import de.zalnenia.R;
import de.zalnenia.frontend.ErgoOnClickListener;
import de.zalnenia.frontend.activities.calibration.InitState;
import de.zalnenia.frontend.activities.startmenu.StartMenu;
import de.zalnenia.frontend.custumviews.Banner;
import de.zalnenia.frontend.custumviews.DialogHeader;
import de.zalnenia.frontend.custumviews.MultiBannerTable;

import java.lang.ref.WeakReference;
import java.util.Locale;

import timber.log.Timber;

public class LanguageInitFragment extends StartFragment {

	/**
	 * Holds the inflated layout so that getView can return it.
	 */
	private View view;

	private final boolean hideHeader = false;

	Banner englishBanner;
	Banner germanBanner;
	Banner frenchBanner;
	Banner dutchBanner;
	Banner spainBanner;
	Banner italyBanner;

	private DialogHeader dialogHeader;

	private WeakReference<StartMenu> startMenu;


	public LanguageInitFragment() {
	}

	/**
	 * Returns the field set in onCreateView, so the result is null until onCreateView has run.
	 */
	@Override
	public View getView(){
		return this.view;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		view = inflater.inflate(R.layout.language_fragment, container,false);
		RelativeLayout dialogBackground = ((RelativeLayout)view.findViewById(R.id.dialogBackground));

		// Compares the exact class, so a subclass of StartMenu does not get this background. A
		// failure to set the resource is only logged.
		if((getActivity() != null) && (getActivity().getClass() == StartMenu.class)) {
			try {
				dialogBackground.setBackgroundResource(R.drawable.background_blue_gauss2);
			} catch(Exception e) {
				Timber.w(e);
			}
		}

		dialogHeader = (DialogHeader) view.findViewById(R.id.dialogHeader);
		dialogHeader.setTitle(getString(R.string.settings_language_options_desc));

		// Close the language settings through the start menu
		((DialogHeader)view.findViewById(R.id.dialogHeader)).setCloseBtnOnClickListener(
			new ErgoOnClickListener() {
				@Override
				public void onClickEvent(View view) {
					// The weak reference may be unset or already cleared, and in either case the
					// click does nothing.
					if(startMenu != null && startMenu.get() != null){
						startMenu.get().closeLanguageSettings();
					}
				}
			});

		(dialogHeader).getCloseBtn().setVisibility(View.GONE);

		// The banners appear in the order of the addBanner calls below: English, German, French,
		// Dutch, Spanish, Italian. This differs from the order in which they are created.
		final MultiBannerTable languageBannerTable = (MultiBannerTable) view.findViewById(R.id.multiLineBubbleTable1);

		englishBanner = new Banner(getContext(), getString(R.string.english_language), R.drawable.icon_english);
		englishBanner.setDescText(getString(R.string.click_here_to_select_english));
		germanBanner = new Banner(getContext(), getString(R.string.german_language), R.drawable.icon_german);
		germanBanner.setDescText(getString(R.string.click_here_to_select_german));
		frenchBanner = new Banner(getContext(), getString(R.string.french_language), R.drawable.icon_french);
		frenchBanner.setDescText(getString(R.string.click_here_to_select_french));
		dutchBanner = new Banner(getContext(), getString(R.string.dutch_language), R.drawable.icon_dutch);
		dutchBanner.setDescText(getString(R.string.click_here_to_select_dutch));
		italyBanner = new Banner(getContext(), getString(R.string.italian_language), R.drawable.icon_italy);
		italyBanner.setDescText(getString(R.string.click_here_to_select_italian));
		spainBanner = new Banner(getContext(), getString(R.string.spanish_language), R.drawable.icon_spain);
		spainBanner.setDescText(getString(R.string.click_here_to_select_spanish));

		// The tag is the language code the listener switches on. A new banner's tag must match one
		// of the listener's case labels, or the click falls into the default branch.
		englishBanner.setTag("en");
		englishBanner.setOnClickListener(mLanguageSelectionListener);
		languageBannerTable.addBanner(englishBanner);

		germanBanner.setTag("de");
		germanBanner.setOnClickListener(mLanguageSelectionListener);
		languageBannerTable.addBanner(germanBanner);

		frenchBanner.setTag("fr");
		frenchBanner.setOnClickListener(mLanguageSelectionListener);
		languageBannerTable.addBanner(frenchBanner);

		dutchBanner.setTag("nl");
		dutchBanner.setOnClickListener(mLanguageSelectionListener);
		languageBannerTable.addBanner(dutchBanner);

		spainBanner.setTag("es");
		spainBanner.setOnClickListener(mLanguageSelectionListener);
		languageBannerTable.addBanner(spainBanner);

		italyBanner.setTag("it");
		italyBanner.setOnClickListener(mLanguageSelectionListener);
		languageBannerTable.addBanner(italyBanner);

		return view;
	}

	/**
	 * Created during construction, so it already exists when onCreateView attaches it to the
	 * banners.
	 */
	private final ErgoOnClickListener mLanguageSelectionListener = new ErgoOnClickListener("language_selector") {
		@Override
		public void onClickEvent(View view) {
			String lang = null;
			try {
				// A tag that is not a String throws ClassCastException here. That leaves lang
				// null, and the click ends after an error log.
				lang = (String) view.getTag();
			} catch(Exception e) {
				// Tag is not a language code
			}
			if(lang == null) {
				Timber.e("Failed to dispatch click event for language");
				return;
			}
			// Starts from the current default, so the default branch leaves the locale as it was.
			Locale locale = Locale.getDefault();
			String savedValue = "de";
			// Each case shows the active marker on exactly one banner and hides it on the other
			// five, so only the latest choice stays marked. For example, the tag "nl" stores "nl"
			// and builds the locale nl_NL.
			switch (lang) {
				case "de":
					englishBanner.hideNotification();
					germanBanner.showNotificationActive();
					frenchBanner.hideNotification();
					dutchBanner.hideNotification();
					italyBanner.hideNotification();
					spainBanner.hideNotification();
					savedValue = "de";
					locale = Locale.GERMAN;
					break;
				case "en":
					englishBanner.showNotificationActive();
					germanBanner.hideNotification();
					frenchBanner.hideNotification();
					dutchBanner.hideNotification();
					italyBanner.hideNotification();
					spainBanner.hideNotification();
					locale = Locale.ENGLISH;
					savedValue = "en";
					break;
				case "fr":
					englishBanner.hideNotification();
					germanBanner.hideNotification();
					frenchBanner.showNotificationActive();
					dutchBanner.hideNotification();
					italyBanner.hideNotification();
					spainBanner.hideNotification();
					locale = Locale.FRENCH;
					savedValue = "fr";
					break;
				case "nl":
					englishBanner.hideNotification();
					germanBanner.hideNotification();
					frenchBanner.hideNotification();
					italyBanner.hideNotification();
					spainBanner.hideNotification();
					dutchBanner.showNotificationActive();
					savedValue = "nl";
					locale = new Locale("nl", "NL");
					break;
				case "es":
					englishBanner.hideNotification();
					germanBanner.hideNotification();
					frenchBanner.hideNotification();
					dutchBanner.hideNotification();
					spainBanner.showNotificationActive();
					italyBanner.hideNotification();
					savedValue = "es";
					locale = new Locale("es", "ES");
					break;
				case "it":
					englishBanner.hideNotification();
					germanBanner.hideNotification();
					frenchBanner.hideNotification();
					dutchBanner.hideNotification();
					italyBanner.showNotificationActive();
					spainBanner.hideNotification();
					savedValue = "it";
					locale = Locale.ITALY;
					break;
				// Any other code stores "de" as the preference, while the locale stays the current
				// default.
				default:
					savedValue = "de";
					break;
			}

			ErgoApplication.setLanguagePreference(savedValue);
			// Changes the JVM default locale. The resource configuration is updated below so that
			// later string lookups through this context also use the new language.
			Locale.setDefault(locale);

			if(getContext() != null){
				Resources resources = getContext().getResources();
				Configuration config = resources.getConfiguration();
				config.setLocale(locale);
				resources.updateConfiguration(config, resources.getDisplayMetrics());
			}

			Timber.d("Current language selected. No need to restart app.");
			// Completion is reported for every tag that gets past the null check, and the activity
			// is not recreated here.
			mCallback.onStepCompletion(true, InitState.ChooseLanguage);
		}
	};
}
