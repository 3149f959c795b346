/*
 * Shows a settings screen where the user picks one of six app languages and toggles a stored
 * language-button preference. A single LanguageFragmentHolder page, served by an inner pager
 * adapter, displays six Banner rows built in onCreate, and the stored language code decides which
 * banner starts highlighted. Tapping a banner highlights it, persists its code through
 * LanguageStorage, applies the locale to the default Locale and a Resources configuration, and
 * then calls reload. reload finishes the screen with RESULT_LANGUAGE_CHANGED, while the back
 * button finishes with RESULT_CANCELED. onResume and onDestroy each send an analytics event.
 */
package de.zalnenia.frontend.activities.settings;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import de.zalnenia.ErgoApplication;
import de.zalnenia.R;
import de.zalnenia.backend.logging.EventLogger;
import de.zalnenia.backend.persistence.LanguageStorage;
import de.zalnenia.frontend.ErgoOnClickListener;
import de.zalnenia.frontend.activities.ErgoActivity;
import de.zalnenia.frontend.custumviews.Banner;
import de.zalnenia.frontend.custumviews.NewHeader;
import de.zalnenia.utils.ExtensionsKt;

import java.util.Locale;

import timber.log.Timber;

public class LanguageActivity extends ErgoActivity {

	/** Fragment that holds the language banners. */
	public LanguageFragmentHolder deviceSettings;
	/** Intent extra key; when true, the zoom transition is played on start. */
	public static final String noAnimation = "animated=";
	/** Reference to all fragments, that are used. */
	private final Fragment[] fragments = { deviceSettings = new LanguageFragmentHolder() };
	private ProgressBar mBar;
	private Context context;
	public static final int REQUEST_CODE = 1015;
	public static final int RESULT_LANGUAGE_CHANGED = 1016;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Application context, used to build the banners and, for German and English, to reach the
		// Resources whose configuration is changed.
		context = getApplicationContext();
		if (getIntent() != null) {
			Intent intent = getIntent();
			// With the default of false, a missing extra means no zoom transition.
			boolean addAnimation = intent.getBooleanExtra(noAnimation, false);
			if(addAnimation)
				overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
		}
		setContentView(R.layout.language);
		findViewById(R.id.languagelayout);
		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		// After recreation the FragmentManager re-attaches its own restored holder and does not
		// use the fresh one from the field initializer. Pointing fragments[0] and deviceSettings
		// at the restored holder makes the banners added below reach the fragment that is actually
		// shown.
		if (savedInstanceState != null) {
			for (Fragment restored : getSupportFragmentManager().getFragments()) {
				if (restored instanceof LanguageFragmentHolder) {
					fragments[0] = deviceSettings = (LanguageFragmentHolder) restored;
				}
			}
		}
		pager.setAdapter(new LanguagePagerAdapter(getSupportFragmentManager()));
		// With one fragment this limit is 1, so the neighbouring page (none here) would also be
		// kept.
		pager.setOffscreenPageLimit(fragments.length);
		NewHeader mHead = (NewHeader) findViewById(R.id.header1);
		mHead.setBtnLeft(getString(R.string.back));
		mHead.setBtnLeftImage(R.drawable.btn_left_image);
		Button mLeftBtn = mHead.getBtnLeft();
		mHead.getBtnRight();
		mLeftBtn.setOnClickListener(new ErgoOnClickListener("left-button") {

			@Override
			public void onClickEvent(View v) {
				// RESULT_CANCELED lets the caller tell a plain back press apart from
				// RESULT_LANGUAGE_CHANGED set in reload.
				setResult(RESULT_CANCELED);
				finish();
			}
		});

		final CheckBox showLanguageBtn = (CheckBox) findViewById(R.id.showLanguageBtn);
		// The checkbox starts from the stored flag, and each click writes back the state it has
		// after toggling, so the view and the storage stay in step.
		boolean isLanguageButtonEnable = LanguageStorage.getLanguageButton();
		showLanguageBtn.setChecked(isLanguageButtonEnable);
		showLanguageBtn.setOnClickListener(new ErgoOnClickListener("show-language-option-checkbox") {
			@Override
			public void onClickEvent(View v) {
				LanguageStorage.enableLanguageButton(showLanguageBtn.isChecked());
			}
		});
		TextView showLanguageDesc = (TextView) findViewById(R.id.showLanguageOption);
		showLanguageDesc.setText(getString(R.string.show_language_option_desc));
		final Banner setEnglishBtn = new Banner(context, getString(R.string.english_language), R.drawable.icon_english);
		setEnglishBtn.setDescText(getString(R.string.click_here_to_select_english));
		final Banner setGermanBtn = new Banner(context, getString(R.string.german_language), R.drawable.icon_german);
		setGermanBtn.setDescText(getString(R.string.click_here_to_select_german));
		final Banner setFrenchBtn = new Banner(context, getString(R.string.french_language), R.drawable.icon_french);
		setFrenchBtn.setDescText(getString(R.string.click_here_to_select_french));
		final Banner setDutchBtn = new Banner(context, getString(R.string.dutch_language), R.drawable.icon_dutch);
		setDutchBtn.setDescText(getString(R.string.click_here_to_select_dutch));

		final Banner setSpainBtn = new Banner(context, getString(R.string.spanish_language), R.drawable.icon_spain);
		setSpainBtn.setDescText(getString(R.string.click_here_to_select_spanish));

		final Banner setItalyBtn = new Banner(context, getString(R.string.italian_language), R.drawable.icon_italy);
		setItalyBtn.setDescText(getString(R.string.click_here_to_select_italian));
		// Every language handler uses the same order: highlight its own banner, hide the other
		// five, save the code, set the default Locale, push the locale into the Resources
		// configuration, then reload. The code is saved before finishing so the next start can
		// highlight it through getSelectedLanguage.
		setGermanBtn.setOnClickListener(new ErgoOnClickListener("set-german-language-button") {

			public void onClickEvent(View v) {
				setGermanBtn.showNotificationActive();
				setEnglishBtn.hideNotification();
				setFrenchBtn.hideNotification();
				setDutchBtn.hideNotification();
				setItalyBtn.hideNotification();
				setSpainBtn.hideNotification();
				Locale locale = Locale.GERMAN;
				LanguageStorage.setSelectedLanguage("de");
				Locale.setDefault(locale);
				// The German and English handlers change the application context's Resources. The
				// French, Dutch, Italian and Spanish handlers call getResources() on the activity
				// instead.
				Resources resources = context.getResources();
				Configuration config = resources.getConfiguration();
				config.setLocale(locale);
				resources.updateConfiguration(config,
						resources.getDisplayMetrics());
				reload();
			}
		});
		setEnglishBtn.setOnClickListener(new ErgoOnClickListener("set-english-language-button") {

			public void onClickEvent(View v) {
				setEnglishBtn.showNotificationActive();
				setGermanBtn.hideNotification();
				setFrenchBtn.hideNotification();
				setDutchBtn.hideNotification();
				setItalyBtn.hideNotification();
				setSpainBtn.hideNotification();
				Locale locale = Locale.ENGLISH;
				LanguageStorage.setSelectedLanguage("en");
				Locale.setDefault(locale);
				Resources resources = context.getResources();
				Configuration config = resources.getConfiguration();
				config.setLocale(locale);
				resources.updateConfiguration(config,
						resources.getDisplayMetrics());
				reload();
			}
		});
		setFrenchBtn.setOnClickListener(new ErgoOnClickListener("set-french-language-button") {

			public void onClickEvent(View v) {
				setEnglishBtn.hideNotification();
				setGermanBtn.hideNotification();
				setFrenchBtn.showNotificationActive();
				setDutchBtn.hideNotification();
				setItalyBtn.hideNotification();
				setSpainBtn.hideNotification();
				Locale locale = Locale.FRENCH;
				LanguageStorage.setSelectedLanguage("fr");
				Locale.setDefault(locale);
				Resources resources = getResources();
				Configuration config = resources.getConfiguration();
				config.setLocale(locale);
				resources.updateConfiguration(config,
						resources.getDisplayMetrics());
				ErgoApplication.setLanguageChanged(true);
				reload();
			}
		});
		setDutchBtn.setOnClickListener(new ErgoOnClickListener("set-dutch-language-button") {

			public void onClickEvent(View v) {
				setEnglishBtn.hideNotification();
				setGermanBtn.hideNotification();
				setFrenchBtn.hideNotification();
				setDutchBtn.showNotificationActive();
				setItalyBtn.hideNotification();
				setSpainBtn.hideNotification();
				// Dutch, Italian and Spanish build language-plus-country locales, while German,
				// English and French use language-only constants. The stored code is always just
				// the two-letter language.
				Locale locale = new Locale("nl", "NL");
				LanguageStorage.setSelectedLanguage("nl");
				Locale.setDefault(locale);
				Resources resources = getResources();
				Configuration config = resources.getConfiguration();
				config.setLocale(locale);
				resources.updateConfiguration(config,
						resources.getDisplayMetrics());
				reload();
			}
		});
		setItalyBtn.setOnClickListener(new ErgoOnClickListener("set-italy-language-button") {

			public void onClickEvent(View v) {
				setEnglishBtn.hideNotification();
				setGermanBtn.hideNotification();
				setFrenchBtn.hideNotification();
				setDutchBtn.hideNotification();
				setItalyBtn.showNotificationActive();
				setSpainBtn.hideNotification();
				Locale locale = new Locale("it", "IT");
				LanguageStorage.setSelectedLanguage("it");
				Locale.setDefault(locale);
				Resources resources = getResources();
				Configuration config = resources.getConfiguration();
				config.setLocale(locale);
				resources.updateConfiguration(config,
						resources.getDisplayMetrics());
				reload();
			}
		});
		setSpainBtn.setOnClickListener(new ErgoOnClickListener("set-spain-language-button") {

			public void onClickEvent(View v) {
				setEnglishBtn.hideNotification();
				setGermanBtn.hideNotification();
				setFrenchBtn.hideNotification();
				setDutchBtn.hideNotification();
				setItalyBtn.hideNotification();
				setSpainBtn.showNotificationActive();
				Locale locale = new Locale("es", "ES");
				LanguageStorage.setSelectedLanguage("es");
				Locale.setDefault(locale);
				Resources resources = getResources();
				Configuration config = resources.getConfiguration();
				config.setLocale(locale);
				resources.updateConfiguration(config,
						resources.getDisplayMetrics());
				reload();
			}
		});

		// These calls may run before the fragment has a view. addLanguageBanner buffers each
		// banner and onCreateView replays the list, so this call order is the display order either
		// way.
		deviceSettings.addLanguageBanner(setEnglishBtn);
		deviceSettings.addLanguageBanner(setGermanBtn);
		deviceSettings.addLanguageBanner(setFrenchBtn);
		deviceSettings.addLanguageBanner(setDutchBtn);
		deviceSettings.addLanguageBanner(setItalyBtn);
		deviceSettings.addLanguageBanner(setSpainBtn);
		// The stored code picks the highlighted banner. Any code outside the six cases, for
		// example "pt", falls to the default and highlights English.
		String iconFlag = LanguageStorage.getSelectedLanguage();
		
		switch (iconFlag) {
		case "en" :
			setEnglishBtn.showNotificationActive();
			break;
		case "de":
			setGermanBtn.showNotificationActive();
			break;
		case "fr":
			setFrenchBtn.showNotificationActive();
			break;
		case "nl":
			setDutchBtn.showNotificationActive();
			break;
		case "it":
			setItalyBtn.showNotificationActive();
			break;
		case "es":
			setSpainBtn.showNotificationActive();
			break;
			
			default:
				setEnglishBtn.showNotificationActive();
				break;
		}

		// The listeners above read mBar only when clicked, which happens after onCreate has
		// assigned it here. It stays hidden until reload shows it.
		mBar = (ProgressBar) findViewById(R.id.loading);
		mBar.setVisibility(View.GONE);

	}

	/**
	 * Does not recreate this screen. It shows the spinner, raises the application-wide
	 * language-changed flag, returns RESULT_LANGUAGE_CHANGED and finishes, so the calling screen
	 * must react to the result itself.
	 */
	public void reload() {
		mBar.setVisibility(View.VISIBLE);
		ErgoApplication.setLanguageChanged(true);
		setResult(RESULT_LANGUAGE_CHANGED);
		finish();
	}

	/**
	 * Pages come straight from the fragments array, so getCount and getItem stay consistent with
	 * any replacement made during restoration in onCreate.
	 */
	private class LanguagePagerAdapter extends FragmentStatePagerAdapter {
		public LanguagePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return fragments[position];
		}

		@Override
		public int getCount() {
			return fragments.length;
		}

	}

	@Override
	protected void onDestroy() {
		// Any exception from hiding the bar is logged and swallowed, so super.onDestroy and the
		// close event below still run.
		try {
			if (mBar != null) {
				mBar.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			Timber.e(e);
		}
		super.onDestroy();
		// Builds the analytics bundle (category, screen name, action) that is sent as the close
		// counterpart to the open event in onResume.
		Bundle bundle = ExtensionsKt.createLogsForFirebaseAnalytics("activity", "language-activity", "activity-close");
		EventLogger.logCustomEvent(LanguageActivity.this, "languageactivity", bundle);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, not only the first, so returning to this screen from another one
		// logs another open event.
		Bundle bundle = ExtensionsKt.createLogsForFirebaseAnalytics("activity", "language-activity", "activity-open");
		EventLogger.logCustomEvent(LanguageActivity.this, "languageactivity", bundle);
	}

}
