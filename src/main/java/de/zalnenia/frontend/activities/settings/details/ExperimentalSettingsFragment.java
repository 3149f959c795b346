/*
 * Builds the experimental settings screen inside initialize. For each option it creates a banner,
 * reads the current value from a storage or hardware class, and attaches a click listener that
 * writes the new value back and updates the mark. Each banner is added only on the device types
 * that the ErgoApplication checks allow. The start-training choices turn the start-entertainment
 * banner on or off through enableBanner and disableBanner; that banner's labels and stored values
 * live in availableChoices and choiceToValueMap. Restoring a backup passes a confirmer to the
 * backup manager; its dialog records the user's answer in mHolder, which the confirmer's polling
 * callbacks then read.
 */
package de.zalnenia.frontend.activities.settings.details;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import de.zalnenia.ErgoApplication;
import de.zalnenia.R;
import de.zalnenia.backend.hardware.Hardware;
import de.zalnenia.backend.hardware.usb.HardwareRevision;
import de.zalnenia.backend.logging.database.Database;
import de.zalnenia.backend.persistence.EntertainmentStorage;
import de.zalnenia.backend.persistence.ExperimentalFeatureStorage;
import de.zalnenia.backend.persistence.HardwareStorage;
import de.zalnenia.backend.persistence.UserScopedKeys;
import de.zalnenia.backend.server.ServerConfigurationStorage;
import de.zalnenia.backend.tools.LogCatcher;
import de.zalnenia.custonbarchart.ResistanceDesignerActivity;
import de.zalnenia.dialogutil.DialogExtensionsKt;
import de.zalnenia.frontend.ErgoOnClickListener;
import de.zalnenia.frontend.activities.settings.SettingsBannerHolderFragment;
import de.zalnenia.frontend.activities.videoGallery.EntertainmentExtensionsKt;
import de.zalnenia.frontend.custumviews.Banner;
import de.zalnenia.frontend.custumviews.MultipleChoiceBanner;
import de.zalnenia.frontend.custumviews.SettingsNotification;
import de.zalnenia.kinomap.FTMSRelayedHandler;
import de.zalnenia.utils.AndroidFirmwareExtensionsKt;
import de.zalnenia.utils.ExtensionsKt;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import timber.log.Timber;

public class ExperimentalSettingsFragment extends SettingsBannerHolderFragment {
    /**
     * Answer state for one restore confirmation. A new holder replaces it each time the confirmer
     * asks. The dialog buttons and the dismiss listener write it, and onEvaluateContinue and
     * onWaitLoopCondition read it; both treat a null holder as false.
     */
    private DialogDataHolder mHolder;
    /**
     * Assigned partway through initialize, after the start-training listeners that refer to it are
     * created; enableBanner and disableBanner check it for null so that calls made before then do
     * nothing.
     */
    MultipleChoiceBanner startEntertainmentDialogOptions;
    /**
     * Display labels of the start-entertainment banner in banner order, so a position in this list
     * is also the choice index used by setChoiceChecked and setChoiceClickListener.
     */
    ArrayList<String> availableChoices = new ArrayList<>();
    /**
     * Maps each label in availableChoices to the value stored when that choice is clicked; for
     * example, the always-ask label maps to "ask" and the Chrome label to "Chrome".
     */
    Map<String, String> choiceToValueMap = new HashMap<>();




    @Override
    public void initialize(Context mContext) {
        super.initialize(mContext);
        // The banner's mark mirrors Hardware.shallUsePID2ForMotor when the screen is built; the
        // banner itself holds no state of its own that is read back.
        Banner softPIDMode = new Banner(mContext,mContext.getString(R.string.feature_softpid_title), true);
        softPIDMode.setCheckBoxColor(Banner.CheckBoxColor.YELLOW);
        softPIDMode.setDescText(mContext.getString(R.string.feature_softpid_description));
        if (Hardware.shallUsePID2ForMotor(mContext))
            softPIDMode.setChecked();
        else softPIDMode.setUnchecked();
        softPIDMode.setOnClickListener(new ErgoOnClickListener("softpid-feature-experimental-settings") {
            @Override
            public void onClickEvent(View v) {
                // The click reads the stored flag again instead of the banner, stores the opposite
                // value and sets the mark to match. The mark therefore follows storage even if the
                // flag was changed elsewhere since the screen was built.
                boolean shallUseSoftPID = Hardware.shallUsePID2ForMotor(v.getContext());
                Hardware.storePID2Motor(v.getContext(),!shallUseSoftPID);
                if (!shallUseSoftPID)
                    softPIDMode.setChecked();
                else softPIDMode.setUnchecked();
            }
        });
        // The banner and its listener are always built, but the banner is listed only on
        // EightEleven devices whose hardware revision reports soft PID support.
        if(ErgoApplication.isEightEleven() && HardwareRevision.supportSoftPID()) {
            addSettingBanner(softPIDMode);
        }
        // Leave Entertainment Options
        String[] leaveEntertainmentBannerChoices = {
                mContext.getString(R.string.leave_entertainment_always_ask),
                mContext.getString(R.string.leave_entertainment_boat_not_move),
                mContext.getString(R.string.leave_entertainment_dont_ask)
        };
        // Choice indexes 0, 1 and 2 pair with the stored strings always_ask, automatic and
        // never_ask, both in the switch below and in the three listeners.
        MultipleChoiceBanner leveEntertainmentDialogOptions = new MultipleChoiceBanner(mContext,
                mContext.getString(R.string.leave_entertainment_heading),
                new ArrayList<>(Arrays.asList(leaveEntertainmentBannerChoices)), R.drawable.confirmation);
        leveEntertainmentDialogOptions.setCheckBoxColor(Banner.CheckBoxColor.YELLOW);

        // A stored value that matches none of the three strings falls to the default and shows
        // choice 0. Because this is a switch on a String, a null value would throw
        // NullPointerException here.
        switch (ExperimentalFeatureStorage.getLeaveEntertainmentOptions()) {
            case "automatic":
                leveEntertainmentDialogOptions.setChoiceChecked(1);
                break;
            case "never_ask":
                leveEntertainmentDialogOptions.setChoiceChecked(2);
                break;
            case "always_ask":
            default:
                leveEntertainmentDialogOptions.setChoiceChecked(0);
                break;
        }


        // Set click listeners for each choice
        leveEntertainmentDialogOptions.setChoiceClickListener(0, new ErgoOnClickListener() {

            @Override
            public void onClickEvent(View v) {
                // Each listener marks its own index and stores the same string the switch above
                // maps to that index, so the screen shows the same choice when it is rebuilt.
                leveEntertainmentDialogOptions.setChoiceChecked(0);
                ExperimentalFeatureStorage.setLeaveEntertainmentOptions("always_ask");
            }
        });

        leveEntertainmentDialogOptions.setChoiceClickListener(1, new ErgoOnClickListener() {


            @Override
            public void onClickEvent(View v) {
                leveEntertainmentDialogOptions.setChoiceChecked(1);
                ExperimentalFeatureStorage.setLeaveEntertainmentOptions("automatic");

            }
        });

        leveEntertainmentDialogOptions.setChoiceClickListener(2, new ErgoOnClickListener() {


            @Override
            public void onClickEvent(View v) {
                leveEntertainmentDialogOptions.setChoiceChecked(2);
                ExperimentalFeatureStorage.setLeaveEntertainmentOptions("never_ask");

            }
        });



        addSettingBanner(leveEntertainmentDialogOptions);

        // Start Training Options
        String[] startTrainingBannerChoices = {
                mContext.getString(R.string.always_rowing),
                mContext.getString(R.string.entertainment),
                mContext.getString(R.string.always_ask)
        };
        // Choices 0, 1 and 2 pair with default_rowing, entertainment and always. Picking 1 enables
        // the start-entertainment banner; picking 0 or 2 disables it.
        MultipleChoiceBanner startTrainingDialogOptions = new MultipleChoiceBanner(mContext,
                mContext.getString(R.string.start_training_heading_banner),
                new ArrayList<>(Arrays.asList(startTrainingBannerChoices)), R.drawable.choice);
        startTrainingDialogOptions.setCheckBoxColor(Banner.CheckBoxColor.YELLOW);


        // Initialize choice based on the stored option
        String storedOption = ExperimentalFeatureStorage.getStartTrainingOption();
        // An unknown stored value shows choice 0 but is not written back, so storage keeps it
        // until the user clicks a choice.
        switch (storedOption) {
            case "default_rowing":
                startTrainingDialogOptions.setChoiceChecked(0);
                break;
            case "entertainment":
                startTrainingDialogOptions.setChoiceChecked(1);
                break;
            case "always":
                startTrainingDialogOptions.setChoiceChecked(2);
                break;
            default:
                // Handle unknown option
                startTrainingDialogOptions.setChoiceChecked(0);
                break;
        }

        // Set click listeners for each choice
        startTrainingDialogOptions.setChoiceClickListener(0, new ErgoOnClickListener() {

            @Override
            public void onClickEvent(View v) {
                startTrainingDialogOptions.setChoiceChecked(0);
                // The enable or disable call comes before the storage write in all three
                // listeners. Only the entertainment choice leaves the start-entertainment banner
                // usable.
                disableBanner();
                ExperimentalFeatureStorage.setStartTrainingOption("default_rowing");
            }
        });

        startTrainingDialogOptions.setChoiceClickListener(1, new ErgoOnClickListener() {

            @Override
            public void onClickEvent(View v) {
                // Update the banner
                startTrainingDialogOptions.setChoiceChecked(1);
                // Enable the entertainment options banner
                enableBanner();
                ExperimentalFeatureStorage.setStartTrainingOption("entertainment");
            }
        });

        startTrainingDialogOptions.setChoiceClickListener(2, new ErgoOnClickListener() {

            @Override
            public void onClickEvent(View v) {
                startTrainingDialogOptions.setChoiceChecked(2);
                disableBanner();
                ExperimentalFeatureStorage.setStartTrainingOption("always");
            }
        });


        // The listeners above are wired on every device, but the banner is listed only on 12 V
        // tablets.
        if(ErgoApplication.is12VTablet()) {
            addSettingBanner(startTrainingDialogOptions);
        }

        // Start Entertainment Options
        String[] availableAppNames = {"Youtube", "Netflix", "Prime Video", "Kinomap"};
        // The package names must stay index-aligned with availableAppNames: the loop below reads
        // both arrays with the same i, bounded by this array's length.
        String[] availableAppPackages = {
                "com.google.android.youtube",
                "com.netflix.mediaclient",
                "com.amazon.avod.thirdpartyclient",
                "com.kinomap.training.embedded"
        };

        // Always-ask and Chrome are added without an install check before any app, so in a list
        // that starts empty they take indexes 0 and 1.
        availableChoices.add(mContext.getString(R.string.always_ask));
        choiceToValueMap.put(mContext.getString(R.string.always_ask), "ask");


        availableChoices.add(mContext.getString(R.string.chrome));
        choiceToValueMap.put(mContext.getString(R.string.chrome), "Chrome");

        // Only installed packages become choices, in array order. For example, with just the
        // Netflix package installed, the list is always-ask, Chrome, Netflix, with Netflix at
        // index 2.
        for (int i = 0; i < availableAppPackages.length; i++) {
            boolean isInstalled = EntertainmentExtensionsKt.isPackageInstalled(mContext, availableAppPackages[i]);
            String choice = availableAppNames[i];

            Timber.d("Checking choice: %s with package: %s", choice, availableAppPackages[i]);

            if (isInstalled) {
                // The Kinomap entry is matched against the kinoMap string resource. It is added
                // only when the embedded Kinomap app setting is also on; the other installed apps
                // are added unconditionally.
                if (choice.equals(mContext.getString(R.string.kinoMap))) {
                    if (EntertainmentStorage.isKinomapEmbeddedAppEnabled()) {
                        // addChoiceIfNotExists also records the label's stored value in
                        // choiceToValueMap, so the listeners below can look it up.
                        addChoiceIfNotExists(choice);
                    }
                } else {
                    addChoiceIfNotExists(choice);
                }
            }
        }

        // Start Entertainment Options
        startEntertainmentDialogOptions = new MultipleChoiceBanner(mContext,
                mContext.getString(R.string.start_training_entertainment_heading_banner),
                availableChoices, R.drawable.entertainment_options);


        String startSelectedOption = ExperimentalFeatureStorage.getStartEntertainmentOption();

        startEntertainmentDialogOptions.setCheckBoxColor(Banner.CheckBoxColor.YELLOW);
        // The stored option is searched for among the display labels. When it is not found (index
        // -1), the banner falls back to the always-ask label, which was added at the top of this
        // list.
        int chosenIndex = availableChoices.indexOf(startSelectedOption);

        if (chosenIndex != -1) {
            startEntertainmentDialogOptions.setChoiceChecked(chosenIndex);
        }else{
            startEntertainmentDialogOptions.setChoiceChecked(availableChoices.indexOf(mContext.getString(R.string.always_ask)));
        }


        // Listeners are attached by position, so they line up with the banner only because the
        // banner was built from this same list.
        for (int i = 0; i < availableChoices.size(); i++) {
            final String choice = availableChoices.get(i);
            // The label and index are copied into final locals because the anonymous listener can
            // capture only effectively final variables. Each listener then marks its own index and
            // stores the mapped value for its label.
            final int finalI = i;
            startEntertainmentDialogOptions.setChoiceClickListener(i, new ErgoOnClickListener() {
                @Override
                public void onClickEvent(View v) {

                    // Update the banner
                    startEntertainmentDialogOptions.setChoiceChecked(finalI);

                    // For example, clicking the always-ask entry stores "ask", not the label text.
                    ExperimentalFeatureStorage.setStartEntertainmentOption(choiceToValueMap.get(choice));
                }
            });
        }


        if(ErgoApplication.is12VTablet()) {

            // Add enable entertainment when training starts banner
            addSettingBanner(startEntertainmentDialogOptions);
        }


        // When the screen is built, only the stored value "always" disables the banner. Other
        // values leave it as constructed until a start-training choice is clicked.
        if(ExperimentalFeatureStorage.getStartTrainingOption().equals("always")) {
            startEntertainmentDialogOptions.setDisabled();
        }


        Banner entertainmentFeature = new Banner(mContext,mContext.getString(R.string.feature_entertainment_banner_title), true);
        entertainmentFeature.setCheckBoxColor(Banner.CheckBoxColor.YELLOW);
        entertainmentFeature.setDescText(mContext.getString(R.string.feature_entertainment_banner_description));
        if (ExperimentalFeatureStorage.showEntertainmentBubbleEnabled())
            entertainmentFeature.setChecked();
        else entertainmentFeature.setUnchecked();
        entertainmentFeature.setOnClickListener(new ErgoOnClickListener("entertainment-feature-experimental-settings") {
            @Override
            public void onClickEvent(View v) {
                // Same pattern as the soft PID banner: read the stored flag, store its opposite
                // and set the mark to match.
                boolean showEntertainment = ExperimentalFeatureStorage.showEntertainmentBubbleEnabled();
                ExperimentalFeatureStorage.setEntertainmentBubbleEnabled(!showEntertainment);
                if (!showEntertainment)
                    entertainmentFeature.setChecked();
                else entertainmentFeature.setUnchecked();
            }
        });

        // Listed only on the custom tablet types.
        if(ErgoApplication.isCustomTablet() || ErgoApplication.isCustomSmallTablet())
            addSettingBanner(entertainmentFeature);

        final Banner selfBetaBanner = new Banner(mContext, mContext.getString(R.string.self_service_beta_title), true);
        selfBetaBanner.setCheckBoxColor(Banner.CheckBoxColor.YELLOW);
        selfBetaBanner.setDescText(mContext.getString(R.string.self_service_beta_desc));
        // The mark shows whether the server configuration already contains the Beta channel.
        if (ServerConfigurationStorage.getInstance().hasChannel("Beta"))
            selfBetaBanner.setChecked();
        else selfBetaBanner.setUnchecked();
        selfBetaBanner.setOnClickListener(new ErgoOnClickListener("self-service-beta") {
            @Override
            public void onClickEvent(View v) {

                // The request dialog opens only while Beta is absent. Once Beta is present, a
                // click just shows a notice, so this banner cannot remove the channel.
                if (!ServerConfigurationStorage.getInstance().hasChannel("Beta")) {
                    DialogExtensionsKt.showSelfBetaDialog(
                            requireActivity(),
                            (Boolean enabled, String reason) -> {
                                if (enabled)
                                    selfBetaBanner.setChecked();
                                else {
                                    SettingsNotification.makeText(mContext,
                                            mContext.getString(R.string.information),
                                            mContext.getString(R.string.fail_enable_beta_channel, reason),
                                            R.drawable.icon_info, 6500L);
                                }
                                // The callback interface expects a return value, and this lambda
                                // gives none, so it returns null.
                                return null;
                            }
                    );
                } else {
                    SettingsNotification.makeText(mContext,
                        mContext.getString(R.string.information),
                        mContext.getString(R.string.beta_channel_already_allowed),
                        R.drawable.icon_info, 6500L);
                }
            }
        });

        addSettingBanner(selfBetaBanner);

        Banner entertainmentHeaderBanner = new Banner(mContext,mContext.getString(R.string.feature_entertainment_banner_title_header), R.drawable.hint_icon);
        entertainmentHeaderBanner.setDescText(mContext.getString(R.string.feature_entertainment_banner_description_header));
        // The banner has an icon instead of a check mark. A click clears the stored entertainment
        // hint and description flags, the Kinomap watched key, the current user's hint key and the
        // per-package prefs.
        entertainmentHeaderBanner.setOnClickListener(new ErgoOnClickListener("entertainment-feature-experimental-desc-settings") {
            @Override
            public void onClickEvent(View v) {
                EntertainmentStorage.setChatHeaderDescription(false);
                EntertainmentStorage.setExpandViewDescription(false);
                EntertainmentStorage.removeKey("pref_key_kinomap_video_watched");
                // The hint key is built from the current user, so only that user's entry is
                // removed.
                EntertainmentStorage.removeKey(UserScopedKeys.PREF_KEY_ENTERTAINMENT_HINT(ErgoApplication.getUserManager().getIfisUser()));

                EntertainmentExtensionsKt.clearPackagePrefs(mContext);
            }
        });

        if(ErgoApplication.isCustomSmallTablet() || ErgoApplication.isCustomTablet())
           addSettingBanner(entertainmentHeaderBanner);


        final Banner disableGooglePlayStorebanner = new Banner(mContext, mContext.getString(R.string.google_play_store_banner_title), true);
        disableGooglePlayStorebanner.setCheckBoxColor(Banner.CheckBoxColor.YELLOW);
        disableGooglePlayStorebanner.setDescText(mContext.getString(R.string.google_play_store_banner_description));
        // When the store is already recorded as disabled, the banner is checked and gets no
        // listener, so this action cannot be reversed from this screen.
        if (ExperimentalFeatureStorage.isGooglePlayStoreDisabled())
            disableGooglePlayStorebanner.setChecked();
        else disableGooglePlayStorebanner.setOnClickListener(new ErgoOnClickListener("entertainment-feature-experimental-play-store-disable") {
            @Override
            public void onClickEvent(View v) {
                // Runs the Play Store command list through a root shell. Only the success callback
                // stores the flag, checks the banner and removes the listener; a failure is only
                // logged, and the listener stays so the user can try again.
                ExtensionsKt.runAsRootShellCommand(ExtensionsKt.getCmdsPLAYSTORE(),
                        false,
                        (Void) -> {
                            Timber.i("Google play store disable success");
                            ExperimentalFeatureStorage.setGooglePlayStoreDisable(true);
                            disableGooglePlayStorebanner.setChecked();
                            disableGooglePlayStorebanner.setOnClickListener(null);
                            return null;
                        },
                        (err) -> {
                            Timber.e(err,"Something failed.");
                            return null;
                        }
                );

            }
        });
        if(ErgoApplication.isCustomSmallTablet() || ErgoApplication.isCustomTablet())
        addSettingBanner(disableGooglePlayStorebanner);

        final Banner disableBatteryOptimizationBanner = new Banner(mContext, mContext.getString(R.string.battery_optimization_banner_title), true);
        disableBatteryOptimizationBanner.setCheckBoxColor(Banner.CheckBoxColor.YELLOW);
        disableBatteryOptimizationBanner.setDescText(mContext.getString(R.string.battery_optimization_banner_description));
        // Same one-way pattern as the Play Store banner: once the flag is stored, the banner is
        // checked and has no listener.
        if (ExperimentalFeatureStorage.isBatteryOptimizationDisabled())
            disableBatteryOptimizationBanner.setChecked();
        else disableBatteryOptimizationBanner.setOnClickListener(new ErgoOnClickListener("experimental-battery-optimization-disable") {
            @Override
            public void onClickEvent(View v) {
                // Storage is written only from the success callback, so a failed command leaves
                // the flag false and the banner clickable.
                ExtensionsKt.runAsRootShellCommand(ExtensionsKt.getCmdsBATTERY_OPTIMIZATION(),
                        false,
                        (Void) -> {
                            Timber.i("Battery optimization disabled successfully");
                            ExperimentalFeatureStorage.setBatteryOptimizationDisabled(true);
                            disableBatteryOptimizationBanner.setChecked();
                            disableBatteryOptimizationBanner.setOnClickListener(null);
                            return null;
                        },
                        (err) -> {
                            Timber.e(err,"Failed to disable battery optimization.");
                            return null;
                        }
                );
            }
        });
        if(ErgoApplication.isCustomSmallTablet() || ErgoApplication.isCustomTablet())
        addSettingBanner(disableBatteryOptimizationBanner);

        final Banner disablePlayServicesBatteryOptimizationBanner = new Banner(mContext, mContext.getString(R.string.play_services_battery_optimization_banner_title), true);
        disablePlayServicesBatteryOptimizationBanner.setCheckBoxColor(Banner.CheckBoxColor.YELLOW);
        disablePlayServicesBatteryOptimizationBanner.setDescText(mContext.getString(R.string.play_services_battery_optimization_banner_description));
        // Same one-way pattern again, for the Play Services battery optimization command list.
        if (ExperimentalFeatureStorage.isPlayServicesBatteryOptimizationDisabled())
            disablePlayServicesBatteryOptimizationBanner.setChecked();
        else disablePlayServicesBatteryOptimizationBanner.setOnClickListener(new ErgoOnClickListener("experimental-play-services-battery-optimization-disable") {
            @Override
            public void onClickEvent(View v) {
                // Success stores the flag, checks the banner and removes the listener; failure
                // only logs the error.
                ExtensionsKt.runAsRootShellCommand(ExtensionsKt.getCmdsPlayServicesBatteryOptimization(),
                        false,
                        (Void) -> {
                            Timber.i("Play Services battery optimization disabled successfully");
                            ExperimentalFeatureStorage.setPlayServicesBatteryOptimizationDisabled(true);
                            disablePlayServicesBatteryOptimizationBanner.setChecked();
                            disablePlayServicesBatteryOptimizationBanner.setOnClickListener(null);
                            return null;
                        },
                        (err) -> {
                            Timber.e(err,"Failed to disable Play Services battery optimization.");
                            return null;
                        }
                );
            }
        });
        if(ErgoApplication.isCustomSmallTablet() || ErgoApplication.isCustomTablet())
        addSettingBanner(disablePlayServicesBatteryOptimizationBanner);

        Banner enableKinomapEmbeddedApp = new Banner(mContext,
                mContext.getString(R.string.experimental_feature_embedded_kinomapp_app_title), true);
        enableKinomapEmbeddedApp.setCheckBoxColor(Banner.CheckBoxColor.YELLOW);
        enableKinomapEmbeddedApp.setDescText(
                mContext.getString(R.string.experimental_feature_embedded_kinomapp_app_description));
        if (EntertainmentStorage.isKinomapEmbeddedAppEnabled()) {
            enableKinomapEmbeddedApp.setChecked();
        }
        enableKinomapEmbeddedApp.setOnClickListener(new ErgoOnClickListener("enable-kinomap-embedded-app-banner") {
            @Override
            public void onClickEvent(View v) {
                // Flips the stored flag, then reads it back to set the mark. The
                // start-entertainment list checks this flag only while initialize runs, so a
                // change shows up there only when the screen is built again.
                EntertainmentStorage.setKinomapEmbeddedAppEnabled(!EntertainmentStorage.isKinomapEmbeddedAppEnabled());
                if (EntertainmentStorage.isKinomapEmbeddedAppEnabled())
                    enableKinomapEmbeddedApp.setChecked();
                else
                    enableKinomapEmbeddedApp.setUnchecked();
            }
        });
        // Listed only on 12 V tablets.
        if(ErgoApplication.is12VTablet())
        addSettingBanner(enableKinomapEmbeddedApp);

        Banner extendedRestartBanner = new Banner(mContext, mContext.getString(R.string.extended_restart_title), R.drawable.extended_restart_experimental);
        extendedRestartBanner.setDescText(mContext.getString(R.string.extended_restart_desc));
        extendedRestartBanner.setOnClickListener(new ErgoOnClickListener("extended-restart-experimental") {
            @Override
            public void onClickEvent(View v) {
                // The shell command runs first. The app restart is scheduled 2000 ms later, and
                // only when an activity is present at click time.
                AndroidFirmwareExtensionsKt.executeShellCommand();
                if (getActivity() != null) {
                    // The no-argument Handler binds to the looper of the thread handling the
                    // click.
                    new Handler().postDelayed(() -> {

                        // The activity is fetched again after the delay because the fragment may
                        // have been detached during the wait.
                        FragmentActivity activity = getActivity();
                        if (activity != null) {
                            AndroidFirmwareExtensionsKt.restartApp(activity);
                        } else {
                            Timber.e("Activity is null after delay, cannot display RestartingInformationFragment.");
                        }
                        }, 2000);
                } else {
                    Timber.e("Activity is null, cannot schedule restart display via RestartingInformationFragment.");
                }
            }
        });
        addSettingBanner(extendedRestartBanner);


        Banner speedDependentResistance = new Banner(mContext,mContext.getString(R.string.speed_dependant_resistance),true);
        speedDependentResistance.setDescText(mContext.getString(R.string.dynamic_resistance));
        speedDependentResistance.setCheckBoxColor(Banner.CheckBoxColor.YELLOW);
        if (!ExperimentalFeatureStorage.getIsSpeedDependencyEnabled())
            speedDependentResistance.setUnchecked();
        else speedDependentResistance.setChecked();
        speedDependentResistance.setOnClickListener(new ErgoOnClickListener("activate-speed-dependent-resistance-button"){
            @Override
            public void onClickEvent(View v) {
                // The breadcrumb is logged before the flag changes, with its text chosen from the
                // old value; the flag and the mark are then set to the opposite of that value.
                boolean isSpeedDependencyEnabledOld = ExperimentalFeatureStorage.getIsSpeedDependencyEnabled();
                LogCatcher.dropBreadCrump(LogCatcher.BreadCrump.CLICK,
                        (!isSpeedDependencyEnabledOld ? "disabling speed dependent resistance" : "enabling speed dependent resistance"),
                        "main-settings-activity",0);
                if (!isSpeedDependencyEnabledOld) {
                    ExperimentalFeatureStorage.setIsSpeedDependencyEnabled(true);
                    speedDependentResistance.setChecked();
                } else {
                    ExperimentalFeatureStorage.setIsSpeedDependencyEnabled(false);
                    speedDependentResistance.setUnchecked();
                }
            }
        });
        addSettingBanner(speedDependentResistance);
        Banner resistanceDesignBanner = new Banner(mContext, mContext.getString(R.string.dynamic_resistance), R.drawable.choice);
        // A short click opens the new designer through ResistanceDesignClickListener.
        resistanceDesignBanner.setOnClickListener(new ResistanceDesignClickListener(this, "open-resistance-design"));
        // a long press opens the old designer
        resistanceDesignBanner.setOnLongClickListener(v -> {
            startActivity(new Intent(mContext, ResistanceDesignerActivity.class));
            return true;
        });
        addSettingBanner(resistanceDesignBanner);

        final Banner intervalNotification = new Banner(mContext,mContext.getString(R.string.show_interval_notification_title),true);
        intervalNotification.setDescText(mContext.getString(R.string.show_interval_notification_desc));
        intervalNotification.setCheckBoxColor(Banner.CheckBoxColor.YELLOW);
        if (!ExperimentalFeatureStorage.getIntervalNotification())
            intervalNotification.setUnchecked();
        else intervalNotification.setChecked();
        intervalNotification.setOnClickListener(new ErgoOnClickListener("activate-speed-dependent-resistance-button"){
            @Override
            public void onClickEvent(View v) {
                // Same read, log and flip sequence as the speed-dependent banner, applied to the
                // interval notification flag.
                boolean isSpeedDependencyEnabledOld = ExperimentalFeatureStorage.getIntervalNotification();
                LogCatcher.dropBreadCrump(LogCatcher.BreadCrump.CLICK,
                        (!isSpeedDependencyEnabledOld ? "disabling speed dependent resistance" : "enabling speed dependent resistance"),
                        "main-settings-activity",0);
                if (!isSpeedDependencyEnabledOld) {
                    ExperimentalFeatureStorage.setIntervalNotification(true);
                    intervalNotification.setChecked();
                } else {
                    ExperimentalFeatureStorage.setIntervalNotification(false);
                    intervalNotification.setUnchecked();
                }
            }
        });
        addSettingBanner(intervalNotification);

        final Banner mRowerCountBanner = new Banner(mContext,mContext.getString(R.string.display_rower_count),true);
        mRowerCountBanner.setDescText(mContext.getString(R.string.enable_disable_rower_count_desc));
        mRowerCountBanner.setCheckBoxColor(Banner.CheckBoxColor.YELLOW);
        if (!ExperimentalFeatureStorage.isRowerCountDisplayEnabled())
            mRowerCountBanner.setUnchecked();
        else mRowerCountBanner.setChecked();
        mRowerCountBanner.setOnClickListener(new ErgoOnClickListener("activate-rower-count") {
            @Override
            public void onClickEvent(View v) {
                // The stored flag is read before the breadcrumb is logged and then replaced by its
                // opposite; the mark follows the new value.
                boolean enabled = ExperimentalFeatureStorage.isRowerCountDisplayEnabled();
                LogCatcher.dropBreadCrump(LogCatcher.BreadCrump.CLICK,
                        (!enabled ? "disabling rower count" : "enabling rower count"),
                        "main-settings-activity",0);
                ExperimentalFeatureStorage.setRowerCountDisplayEnabled(!enabled);
                if (!enabled)
                    mRowerCountBanner.setChecked();
                else mRowerCountBanner.setUnchecked();
            }
        });
        addSettingBanner(mRowerCountBanner);

        // The whole banner, including its listener, exists only on 12 V tablets.
        if(ErgoApplication.is12VTablet()) {
            final Banner allowHighPower = new Banner(mContext, mContext.getString(R.string.allow_high_power), true);
            allowHighPower.setCheckBoxColor(Banner.CheckBoxColor.YELLOW);
            allowHighPower.setDescText(mContext.getString(R.string.high_power_desc));
            if (ExperimentalFeatureStorage.getHighPowerAllowed())
                allowHighPower.setChecked();
            else allowHighPower.setUnchecked();
            allowHighPower.setOnClickListener(new ErgoOnClickListener("allow-high-power-click") {
                @Override
                public void onClickEvent(View v) {
                    boolean highPowerAllowed = ExperimentalFeatureStorage.getHighPowerAllowed();
                    // The high-power flag is flipped first. The power-mode flag is then set to the
                    // opposite of the new high-power value: false when high power is enabled, true
                    // when it is disabled.
                    ExperimentalFeatureStorage.setHighPowerMode(!highPowerAllowed);
                    if (!highPowerAllowed) {
                        allowHighPower.setChecked();

                        ExperimentalFeatureStorage.setPowerMode(false);
                        // The confirmation appears only when enabling, on the current activity,
                        // for 2500 ms.
                        SettingsNotification.makeText(ErgoApplication.getCurrentActivity(),
                                mContext.getString(R.string.allow_high_power),
                                mContext.getString(R.string.high_power_desc),
                                R.drawable.icon_check_green, 2500L, false);

                    } else {
                        ExperimentalFeatureStorage.setPowerMode(true);
                        allowHighPower.setUnchecked();
                    }
                }
            });
            addSettingBanner(allowHighPower);
        }

        final Banner displayNstrokes = new Banner(mContext,mContext.getString(R.string.digital_coach_compare_mode),true);
        displayNstrokes.setCheckBoxColor(Banner.CheckBoxColor.YELLOW);
        displayNstrokes.setDescText(mContext.getString(R.string.digital_coach_compare_mode_desc));
        if (ExperimentalFeatureStorage.isCompareWithPreviousStrokeViewEnabled())
            displayNstrokes.setChecked();
        else displayNstrokes.setUnchecked();

        displayNstrokes.setOnClickListener(new ErgoOnClickListener() {
            @Override
            public void onClickEvent(View v) {
                // Plain toggle: the stored value decides both the new stored value and the mark.
                boolean enabled = ExperimentalFeatureStorage.isCompareWithPreviousStrokeViewEnabled();
                ExperimentalFeatureStorage.setCompareWithPreviousStrokeViewEnabled(!enabled);
                if (!enabled)
                    displayNstrokes.setChecked();
                else displayNstrokes.setUnchecked();
            }
        });
        addSettingBanner(displayNstrokes);


        final Banner sppModeBanner = new Banner(mContext,mContext.getString(R.string.experimental_feature_sppModeTitle),true);
        sppModeBanner.setCheckBoxColor(Banner.CheckBoxColor.YELLOW);
        sppModeBanner.setDescText(mContext.getString(R.string.experimental_feature_sppModeDesc));

        final Banner ftmsBanner = new Banner(mContext, mContext.getString(R.string.ftms_banner_title), true);
        ftmsBanner.setCheckBoxColor(Banner.CheckBoxColor.YELLOW);
        ftmsBanner.setDescText(mContext.getString(R.string.ftms_banner_description));
        if (FTMSRelayedHandler.isFTMSPermanentModeEnabled())
            ftmsBanner.setChecked();
        else ftmsBanner.setUnchecked();
        ftmsBanner.setOnClickListener(new ErgoOnClickListener("ftms-experimental-settings") {
            @Override
            public void onClickEvent(View v) {
                // The permanent FTMS mode flag is owned by FTMSRelayedHandler; the click flips it
                // there and sets the mark from the old value.
                boolean isFTMSEnabled = FTMSRelayedHandler.isFTMSPermanentModeEnabled();
                FTMSRelayedHandler.setFTMSPermamentModeEnabled(!isFTMSEnabled);
                if (!isFTMSEnabled)
                    ftmsBanner.setChecked();
                else ftmsBanner.setUnchecked();
            }
        });
        // Listed only on EightEleven devices.
        if (ErgoApplication.isEightEleven())
        addSettingBanner(ftmsBanner);

        ErgoApplication.isEightEleven();

        final Banner runBackupBanner = new Banner(mContext, mContext.getString(R.string.run_backup_title), R.drawable.upload_cloud);
        final Banner restoreBackupBanner = new Banner(mContext, mContext.getString(R.string.restore_backup_title), R.drawable.download_cloud);

        runBackupBanner.setOnClickListener(new ErgoOnClickListener("runBackup") {
            @Override
            public void onClickEvent(View v) {
                // Without a backup manager the click does nothing, and no notice is shown.
                if(ErgoApplication.getBackupManager() != null) {
                    ErgoApplication.getBackupManager().runBackup(new Database.DatabaseReplacementListener() {
                        @Override
                        public void onStart() {
                            // A start notice is shown for 1000 ms when the backup begins.
                            SettingsNotification.makeText(mContext, mContext.getString(R.string.backup_start_title), mContext.getString(R.string.backup_start_description), R.drawable.icon_info, 1000L, false);
                        }

                        @Override
                        public void onComplete(boolean success, Exception e,String err) {
                            if (success) {
                                SettingsNotification.makeText(mContext, mContext.getString(R.string.backup_complete_title), mContext.getString(R.string.backup_complete_description), R.drawable.icon_check_green, 2500L, false);
                            } else {
                                // On failure the error text from the backup is shown when it is
                                // non-null; otherwise the generic error description is used.
                                SettingsNotification.makeText(mContext, mContext.getString(R.string.backup_failed_title), err != null ? err : mContext.getString(R.string.backup_error_description), 2500L);
                            }
                        }

                        @Override
                        public void onProgress(long total, long maxSize) {

                        }
                    });
                }
            }
        });

        restoreBackupBanner.setOnClickListener(new ErgoOnClickListener("restoreBackup" ) {
            @Override
            public void onClickEvent(View v) {

                // Without a backup manager the restore click does nothing.
                if(ErgoApplication.getBackupManager() != null) {
                    // The backup manager calls this confirmer during a restore.
                    // onAskForConfirmation shows the dialog, onWaitLoopCondition reports whether
                    // the answer is still pending, and onEvaluateContinue whether to go on.
                    ErgoApplication.getBackupManager().restoreBackup(new Database.DatabaseReplacementConfirmer() {
                        // Held weakly, so the confirmer does not keep a closed dialog alive;
                        // onAbort dismisses the dialog only if it still exists.
                        WeakReference<Dialog> dialogRef;
                        boolean started = false;
                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onFileFound() {

                        }

                        @Override
                        public void onFileNotFound() {

                        }

                        @Override
                        public void onProgress(long total, long maxSize) {

                        }

                        @Override
                        public void onAskForConfirmation() {
                            // A call that arrives while another is still running returns at once,
                            // without replacing the holder.
                            if(started)
                                return;

                            started = true;

                            Timber.w("Showing dialog!");
                            // A new holder for each request, so flags from an earlier restore do
                            // not carry over. All of its flags start false, so onWaitLoopCondition
                            // returns true from here until an answer is recorded.
                            mHolder = new DialogDataHolder();
                            Activity act = ExperimentalSettingsFragment.this.getActivity();
                            // With no activity, no dialog is shown and the holder keeps
                            // dataIsReady false.
                            if(act != null) {
                                // runOnUiThread runs the block at once when already on the UI
                                // thread; otherwise it queues the block there.
                                act.runOnUiThread(() -> {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(ExperimentalSettingsFragment.this.getActivity());
                                    builder.setTitle(R.string.recovery_dialog_title);
                                    builder.setMessage(R.string.recovery_dialog_msg);

                                    builder.setPositiveButton(R.string.recovery_dialog_confirm, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Timber.i("User confirmed ! ");
                                            // shallAbort is set before dataIsReady, so by the time
                                            // the answer counts as ready, the abort flag already
                                            // holds its final value.
                                            mHolder.setShallAbort(false);
                                            mHolder.setDataIsReady(true);
                                            // Dismissing is skipped when the activity is gone or
                                            // finishing.
                                            if (ExperimentalSettingsFragment.this.getActivity() != null && !ExperimentalSettingsFragment.this.getActivity().isFinishing())
                                                dialog.dismiss();
                                            enableFullscreen();
                                        }
                                    });

                                    builder.setNegativeButton(R.string.recovery_dialog_abort, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Abort follows the same order as confirm: the answer
                                            // is written first, then the answer is marked ready.
                                            mHolder.setShallAbort(true);
                                            mHolder.setDataIsReady(true);
                                            if (ExperimentalSettingsFragment.this.getActivity() != null &&  !ExperimentalSettingsFragment.this.getActivity().isFinishing())
                                                dialog.dismiss();
                                            enableFullscreen();
                                        }
                                    });

                                    // Handles every way the dialog closes. A button sets
                                    // dataIsReady first, so its dismissal returns early. A back
                                    // press or other cancel, allowed because the dialog is
                                    // cancelable, arrives here with dataIsReady false and is
                                    // recorded as an abort.
                                    builder.setOnDismissListener(di -> {
                                        enableFullscreen();
                                        if(mHolder.isDataIsReady())
                                            return;

                                        mHolder.setShallAbort(true);
                                        mHolder.setDataIsReady(true);
                                    });

                                    builder.setCancelable(true);
                                    AlertDialog dialog = builder.create();
                                    // Kept so that onAbort can dismiss this dialog later.
                                    dialogRef = new WeakReference<>(dialog);
                                    try {
                                        // The dialog is shown only while the activity exists and
                                        // is not finishing; otherwise the holder waits with no
                                        // dialog.
                                        if (ExperimentalSettingsFragment.this.getActivity() != null &&
                                                !ExperimentalSettingsFragment.this.getActivity().isFinishing())
                                            dialog.show();

                                        // Fullscreen flags are applied immediately and again 500
                                        // ms later, after the dialog window has appeared. Any
                                        // exception from showing the dialog is logged.
                                        new Handler().postDelayed(() -> enableFullscreen(), 500);
                                        enableFullscreen();
                                    } catch (Exception e) {
                                        Timber.e(e);
                                    }
                                });
                                // Cleared as soon as the UI work has been queued, not when the
                                // dialog closes, so the guard blocks re-entry only while this call
                                // is running.
                                started = false;
                            }
                        }

                        @Override
                        public boolean onEvaluateContinue() {
                            // Returns true only when a holder exists and no abort has been
                            // recorded. For example, after the negative button it returns false.
                            return ExperimentalSettingsFragment.this.mHolder != null && !ExperimentalSettingsFragment.this.mHolder.isShallAbort();
                        }



                        @Override
                        public boolean useWaiting() {
                            return true;
                        }

                        @Override
                        public void onAbort() {
                            // With no activity nothing happens, not even the notice. Otherwise a
                            // dialog that still exists is dismissed on the UI thread, and an abort
                            // notice is shown for 1000 ms.
                            Activity act = ExperimentalSettingsFragment.this.getActivity();
                            if(act == null)
                                return;

                            if(dialogRef != null && dialogRef.get() != null) {
                                act.runOnUiThread(() -> {
                                    if(ExperimentalSettingsFragment.this.getActivity() != null &&
                                            !ExperimentalSettingsFragment.this.getActivity().isFinishing())
                                         dialogRef.get().dismiss();
                                });
                            }
                            SettingsNotification.makeText(act, R.string.recovery_notification_title, R.string.recovery_notification_abort, R.drawable.icon_info, 1000L, false);
                        }

                        @Override
                        public void onComplete(boolean success, Exception e,String err) {
                            Timber.w("Database restored %b!",success);
                            // Only success produces a notice, shown for 2500 ms; a failure is only
                            // logged.
                            if(success)
                                SettingsNotification.makeText(ExperimentalSettingsFragment.this.getActivity(), R.string.recovery_notification_title, R.string.recovery_notification_success, R.drawable.icon_check_green, 2500L, false);
                        }

                        @Override
                        public boolean onWaitLoopCondition(String msg) {
                            // True while the answer is pending. For example, once the confirm
                            // button sets dataIsReady it turns false, and with a null holder it is
                            // false from the start.
                            return ExperimentalSettingsFragment.this.mHolder != null && !ExperimentalSettingsFragment.this.mHolder.isDataIsReady();
                        }

                        @Override
                        public Handler getHandler() {
                            return null;
                        }
                    });
                }
            }
        });

        addSettingBanner(runBackupBanner);
        addSettingBanner(restoreBackupBanner);

        Banner usbDebuggingBanner = new Banner(mContext,mContext.getString(R.string.usb_debugging),R.drawable.ic_usb_yellow);
        usbDebuggingBanner.setDescText(mContext.getString(R.string.usb_debugging_desc));
        usbDebuggingBanner.setOnClickListener(new ErgoOnClickListener("usb-debugging"){
            @Override
            public void onClickEvent(View v) {
                // Posted to the main looper, and the activity is checked again when the task runs,
                // because the fragment may have been detached by then.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        FragmentActivity activity = ExperimentalSettingsFragment.this.getActivity();
                        if (activity != null) {
                            ExtensionsKt.showUSBConnectionDialogFIx(activity, true);
                        }
                    }
                });
            }
        });


        addSettingBanner(usbDebuggingBanner);

        final Banner vROptIn = new Banner(mContext,mContext.getString(R.string.activate_vr_server_title), true);
        vROptIn.setCheckBoxColor(Banner.CheckBoxColor.YELLOW);
        vROptIn.setDescText(mContext.getString(R.string.activate_vr_server_desc));

        if (ExperimentalFeatureStorage.shallStartVR())
            vROptIn.setChecked();
        else vROptIn.setUnchecked();
        vROptIn.setOnClickListener(new ErgoOnClickListener("vr-button") {
            @Override
            public void onClickEvent(View v) {
                // Plain toggle of the stored VR start flag; the mark is set from the old value.
                boolean value = ExperimentalFeatureStorage.shallStartVR();
                ExperimentalFeatureStorage.setStartVR(!value);
                if (value)
                    vROptIn.setUnchecked();
                else vROptIn.setChecked();
            }
        });
        addSettingBanner(vROptIn);

        final Banner motorPIDOption3 = new Banner(mContext, mContext.getString(R.string.pid_3_header), true);
        motorPIDOption3.setCheckBoxColor(Banner.CheckBoxColor.YELLOW);
        motorPIDOption3.setDescText(mContext.getString(R.string.pid_3_desc));
        if (HardwareStorage.getPID3Enabled())
            motorPIDOption3.setChecked();
        else motorPIDOption3.setUnchecked();
        motorPIDOption3.setOnClickListener(new ErgoOnClickListener("flash-storage-firmware") {
            @Override
            public void onClickEvent(View v) {
                // The PID 3 flag is stored in HardwareStorage rather than
                // ExperimentalFeatureStorage; the click flips it and sets the mark from the old
                // value.
                boolean value = HardwareStorage.getPID3Enabled();
                HardwareStorage.setPID3Enabled(!value);
                if (value)
                    motorPIDOption3.setUnchecked();
                else motorPIDOption3.setChecked();
            }
        });
        addSettingBanner(motorPIDOption3);

        Banner handleAdaptiveRangeBanner = new Banner(mContext,mContext.getString(R.string.handle_adaptive_range_header), true);
        handleAdaptiveRangeBanner.setCheckBoxColor(Banner.CheckBoxColor.YELLOW);
        handleAdaptiveRangeBanner.setDescText(mContext.getString(R.string.handle_adaptive_range_desc));
        if(ExperimentalFeatureStorage.getHandleAdaptiveRangeEnabled())
            handleAdaptiveRangeBanner.setChecked();
        else handleAdaptiveRangeBanner.setUnchecked();
        handleAdaptiveRangeBanner.setOnClickListener(new ErgoOnClickListener("handle-adaptive-range-toggle") {
            @Override
            public void onClickEvent(View v) {
                // Same toggle pattern for the handle adaptive range flag.
                boolean value = ExperimentalFeatureStorage.getHandleAdaptiveRangeEnabled();
                ExperimentalFeatureStorage.setHandleAdaptiveRangeEnabled(!value);
                if(value)
                    handleAdaptiveRangeBanner.setUnchecked();
                else handleAdaptiveRangeBanner.setChecked();
            }
        });
        addSettingBanner(handleAdaptiveRangeBanner);
    }

    /**
     * Called from the entertainment start-training choice. It does nothing until initialize has
     * created the start-entertainment banner.
     */
    public void enableBanner() {
       if(startEntertainmentDialogOptions != null) {
           startEntertainmentDialogOptions.setEnabled();
       }
    }


    /**
     * Skips labels that are already present, so a label never appears twice. The value stored for
     * a new label is looked up in ExperimentalFeatureStorage by that label.
     */
    private void addChoiceIfNotExists(String choice) {
        if (!availableChoices.contains(choice)) {
            availableChoices.add(choice);
            choiceToValueMap.put(choice, ExperimentalFeatureStorage.getStartEntertainmentOption(choice));
        }
    }

    /**
     * Called from the default-rowing and always start-training choices, with the same null check
     * as enableBanner.
     */
    public void disableBanner() {
        if(startEntertainmentDialogOptions != null) {
            startEntertainmentDialogOptions.setDisabled();
        }
    }

    /**
     * If the fragment has no activity, getActivity() returns null, and the resulting
     * NullPointerException is caught and logged. Delayed tasks and dialog callbacks can therefore
     * call this method without checking first.
     */
    private void enableFullscreen() {
        try {
            getActivity().getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    /**
     * Flags for one confirmation: dataIsReady marks that an answer exists and shallAbort holds
     * that answer. Both start false.
     */
    private static class DialogDataHolder {
        private boolean dataIsReady = false;
        private boolean keepWaiting = false;
        private boolean shallAbort = false;

        public DialogDataHolder() {

        }

        public boolean isDataIsReady() {
            return dataIsReady;
        }

        public boolean isKeepWaiting() {
            return keepWaiting;
        }

        public boolean isShallAbort() {
            return shallAbort;
        }

        public void setDataIsReady(boolean dataIsReady) {
            this.dataIsReady = dataIsReady;
        }

        public void setKeepWaiting(boolean keepWaiting) {
            this.keepWaiting = keepWaiting;
        }

        public void setShallAbort(boolean shallAbort) {
            this.shallAbort = shallAbort;
        }
    }





}
