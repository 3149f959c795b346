/*
 * Hosts the settings menu and its pages in one container, behind an optional admin password
 * prompt. onCreate sets up the header and either shows the menu at once or covers the screen with
 * the prompt, and setPassword shows the menu after a correct entry. The menu holds one banner per
 * page, and each click lays its page over the current one with showPage, which names the back
 * stack entry after the page title so a back stack listener can put it in the header. The header's
 * left button and system back pop one entry, finishing when only the menu entry is left.
 */
package de.zalnenia.frontend.activities.settings;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import de.zalnenia.ErgoApplication;
import de.zalnenia.R;
import de.zalnenia.backend.persistence.MainSettingsStorage;
import de.zalnenia.backend.server.RemoteConfigManager;
import de.zalnenia.databinding.SettingsMainBinding;
import de.zalnenia.databinding.SettingsPasswordDialogBinding;
import de.zalnenia.frontend.ErgoOnClickListener;
import de.zalnenia.frontend.activities.ErgoActivity;
import de.zalnenia.frontend.activities.calibration.fragments.CalibrationFragment;
import de.zalnenia.frontend.activities.settings.bluetooth.BluetoothSpeakerSetupFragment;
import de.zalnenia.frontend.activities.settings.details.ExperimentalSettingsFragment;
import de.zalnenia.frontend.activities.settings.software.DependencyFragment;
import de.zalnenia.frontend.activities.settings.software.SoftwareFragmentNew;
import de.zalnenia.frontend.custumviews.Banner;
import de.zalnenia.frontend.fragments.ScopeSensorFragment;
import de.zalnenia.frontend.custumviews.ProgressBanner;
import de.zalnenia.utils.AndroidFirmwareExtensionsKt;
import de.zalnenia.utils.ExtensionsKt;

import kotlin.Unit;
import timber.log.Timber;

/**
 * The settings hub, opened from the start menu. A set admin password must be entered first. Its
 * pages open in the container on a back stack; the header's left button goes back one page and
 * closes the hub from the menu.
 */
public class MainSettingsActivity extends ErgoActivity implements OldSettingsFragmentCallback {

    /**
     * Boolean intent extra: when true the password prompt is skipped and the language screen opens
     * straight away.
     */
    public static final String EXTRA_RESTART_TO_LANGUAGE = "restartToLanguageFragment";
    /**
     * Makes the start menu finish, so the app comes back up in the newly chosen language.
     */
    public static final int RESULT_LANGUAGE_CHANGED = 16;

    private SettingsMainBinding binding;
    /**
     * Non-null only while the prompt is on screen; setPassword relies on this to ignore calls when
     * no prompt is shown.
     */
    private SettingsPasswordDialogBinding passwordBinding;
    /**
     * Also the back stack name of the menu entry, so returning to the menu puts this title back in
     * the header.
     */
    private String menuTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = SettingsMainBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        updateBackground();
        menuTitle = getString(R.string.settings_title);
        binding.header1.setTitle(menuTitle);
        binding.header1.setBtnLeft(getString(R.string.back));
        binding.header1.setBtnLeftImage(R.drawable.btn_left_image);
        binding.header1.getBtnLeft().setOnClickListener(new ErgoOnClickListener("settings-back") {
            @Override
            public void onClickEvent(View v) {
                // The menu itself is the first back stack entry, so with the menu and Units open
                // the count is 2 and the pop returns to the menu, while with the menu alone it is
                // 1 and the activity finishes instead of emptying the container.
                if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
                    getSupportFragmentManager().popBackStack();
                } else {
                    finish();
                }
            }
        });
        // Puts the topmost entry's name into the header after every back stack change; a null
        // name, as from onOpenSubFragmentRequest, or an empty stack leaves the current title.
        getSupportFragmentManager().addOnBackStackChangedListener(() -> {
            int count = getSupportFragmentManager().getBackStackEntryCount();
            String title = count > 0 ? getSupportFragmentManager().getBackStackEntryAt(count - 1).getName() : null;
            if (title != null) {
                binding.header1.setTitle(title);
            }
        });
        // Global hook that opens the error log dialog from here; onDestroy clears it so it is not
        // left pointing at a destroyed activity.
        ExtensionsKt.showLogsErrorFrag = show -> {
            new ErrorLogsFragment().show(getSupportFragmentManager(), "errorLogs");
            return Unit.INSTANCE;
        };

        String password = MainSettingsStorage.getPassword();
        boolean restartToLanguage = getIntent().getBooleanExtra(EXTRA_RESTART_TO_LANGUAGE, false);
        // After recreation the fragment manager has already put the tagged menu back, so the
        // prompt is not shown again.
        boolean menuRestored = getSupportFragmentManager().findFragmentByTag("settingsMenu") != null;
        if (menuRestored) {
            // the menu and its pages come back with the restored fragments; the menu gets its banners again
            showMenu();
        } else if (password == null || password.isEmpty() || restartToLanguage) {
            // No stored password or a language restart means no prompt.
            showMenu();
        } else {
            showPasswordPrompt();
        }
        // A recreated activity still carries the same intent extra, so this check keeps the
        // language screen from opening a second time.
        if (restartToLanguage && !menuRestored) {
            openLanguage();
        }
    }

    /**
     * Covers the screen with the password prompt; its button hands the entry to setPassword.
     */
    private void showPasswordPrompt() {
        passwordBinding = SettingsPasswordDialogBinding.inflate(getLayoutInflater());
        // The wrong-password hint stays hidden until the first wrong entry.
        passwordBinding.passwordWrong.setVisibility(View.GONE);
        passwordBinding.button2.setOnClickListener(new ErgoOnClickListener("settings-password") {
            @Override
            public void onClickEvent(View v) {
                setPassword(passwordBinding.settingsPassword.getText().toString());
            }
        });
        // Laid over the content set in onCreate at full size, so it covers the settings until
        // setPassword removes it.
        addContentView(passwordBinding.getRoot(), new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Receives the entered admin password: the right one opens the settings, a wrong one is refused.
     */
    @Override
    public void setPassword(String password) {
        // Ignores calls when no prompt is up, such as a second click after the password was
        // accepted.
        if (passwordBinding == null) {
            return;
        }
        // The stored password is read again for each try; a null entry never matches.
        if (password != null && password.equals(MainSettingsStorage.getPassword())) {
            ((ViewGroup) passwordBinding.getRoot().getParent()).removeView(passwordBinding.getRoot());
            // Clearing the binding makes any further setPassword call return at once.
            passwordBinding = null;
            showMenu();
        } else {
            Timber.w("wrong admin password");
            passwordBinding.passwordWrong.setVisibility(View.VISIBLE);
            // Clears the field so the next try starts empty.
            passwordBinding.settingsPassword.setText("");
        }
    }

    private void showMenu() {
        Fragment restoredMenu = getSupportFragmentManager().findFragmentByTag("settingsMenu");
        // A restored menu is reused and filled with banners again; otherwise a new one is built.
        SettingsBannerHolderFragment menu = restoredMenu != null ? (SettingsBannerHolderFragment) restoredMenu : new SettingsBannerHolderFragment();
        addPage(menu, R.string.settings_about, R.drawable.icon_info, () -> showPage(new AboutFragment(), R.string.settings_about));
        addPage(menu, R.string.settings_language, R.drawable.icon_world, this::openLanguage);
        addPage(menu, R.string.settings_units, R.drawable.icon_distance, () -> showPage(new UnitsFragment(), R.string.settings_units));
        addPage(menu, R.string.settings_display, R.drawable.icon_standby, () -> showPage(new DisplaySettingsFragment(), R.string.settings_display));
        addPage(menu, R.string.settings_background, R.drawable.background_blue_small, () -> {
            BackgroundChooserFragment chooser = new BackgroundChooserFragment();
            chooser.setMainSettingsActivity(this);
            showPage(chooser, R.string.settings_background);
        });
        addPage(menu, R.string.settings_wifi, R.drawable.icon_wifi_blue, () -> showPage(new WifiSettings(), R.string.settings_wifi));
        addPage(menu, R.string.settings_rename_user, R.drawable.icon_custom, () -> showPage(new EditUsernameFragment(), R.string.settings_rename_user));
        addPage(menu, R.string.settings_admin_password, R.drawable.icon_password, () -> showPage(new AdminPasswordDialog(), R.string.settings_admin_password));
        addPage(menu, R.string.settings_software_update, R.drawable.icon_update_channel_augletics, () -> showPage(new SoftwareFragmentNew(), R.string.settings_software_update));
        addPage(menu, R.string.settings_dependency_update, R.drawable.icon_download_white, () -> {
            DependencyFragment dependencyFragment = new DependencyFragment();
            dependencyFragment.setSettings(this);
            showPage(dependencyFragment, R.string.settings_dependency_update);
        });
        addPage(menu, R.string.settings_experimental, R.drawable.icon_atom, () -> {
            ExperimentalSettingsFragment experimental = new ExperimentalSettingsFragment();
            experimental.initialize(this);
            showPage(experimental, R.string.settings_experimental);
        });
        addPage(menu, R.string.settings_diagnostics, R.drawable.ic_sensor, () -> {
            ScopeSensorFragment diagnostics = new ScopeSensorFragment();
            diagnostics.initialize(this);
            showPage(diagnostics, R.string.settings_diagnostics);
        });
        addPage(menu, R.string.settings_bluetooth_speaker, R.drawable.ic_loudspeakers, () -> showPage(new BluetoothSpeakerSetupFragment(), R.string.settings_bluetooth_speaker));
        // The OS update banner appears only on the two special tablet types, and only when remote
        // config allows it for this device's ID.
        if ((ErgoApplication.isCustomSmallTablet() || ErgoApplication.is12VTablet())
                && RemoteConfigManager.getInstance().isOsOtaAllowedFor(ErgoApplication.getErgoID())) {
            addPage(menu, R.string.os_update, R.drawable.icon_download_white, () -> startOsUpdate(menu));
        }
        // A restored menu is already in the container and on the back stack, so adding it again
        // would duplicate it.
        if (restoredMenu != null) {
            return;
        }
        // Added with addToBackStack(menuTitle), which makes the menu the first back stack entry
        // that the left button's count test depends on.
        getSupportFragmentManager().beginTransaction()
                .add(binding.container.getId(), menu, "settingsMenu")
                .addToBackStack(menuTitle)
                .commit();
    }

    /**
     * Downloads the tablet's OS update with progress and a cancel banner, then copies it to where
     * the system updater takes it from.
     */
    private void startOsUpdate(SettingsBannerHolderFragment menu) {
        ProgressBanner progress = new ProgressBanner(this, getString(R.string.firmware_update_in_progress), R.drawable.icon_download_white);
        Banner cancel = new Banner(this, getString(R.string.erase_update), R.drawable.icon_cross_blue);
        // The progress and cancel banners go onto the menu page, so the download is followed
        // there.
        menu.addSettingBanner(progress);
        menu.addSettingBanner(cancel);
        AndroidFirmwareExtensionsKt.startDownloadFirmware(this, progress, cancel, "update.zip", downloaded -> {
            // Only a completed download shows the firmware layout and hands the local file to
            // backup.
            if (downloaded) {
                binding.rlUpdateFirmware.setVisibility(View.VISIBLE);
                AndroidFirmwareExtensionsKt.backup(AndroidFirmwareExtensionsKt.getLocalFile(), this, binding.rlUpdateFirmware);
            }
            // The Kotlin callback must return Unit.
            return Unit.INSTANCE;
        });
    }

    private void addPage(SettingsBannerHolderFragment menu, int title, int icon, Runnable open) {
        Banner banner = new Banner(this, getString(title), icon);
        // The click name comes from the title's resource entry name, so R.string.settings_units
        // gives "settings-settings_units".
        banner.setOnClickListener(new ErgoOnClickListener("settings-" + getResources().getResourceEntryName(title)) {
            @Override
            public void onClickEvent(View v) {
                open.run();
            }
        });
        menu.addSettingBanner(banner);
    }

    private void showPage(Fragment page, int title) {
        showPage(page, getString(title));
    }

    /**
     * Puts the page over the current one, which stays as it is for going back.
     */
    private void showPage(Fragment page, String title) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Whatever is shown now; hiding rather than replacing keeps its view and state, and
        // popping this transaction shows it again.
        Fragment current = getSupportFragmentManager().findFragmentById(binding.container.getId());
        if (current != null) {
            transaction.hide(current);
        }
        // Every page shares the tag "settingsPage", which closeCalibrationFragment looks up.
        transaction.add(binding.container.getId(), page, "settingsPage")
                .addToBackStack(title)
                .commit();
    }

    private void openLanguage() {
        // The outcome comes back in onActivityResult under the same request code.
        startActivityForResult(new Intent(this, LanguageActivity.class), LanguageActivity.REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Sets the application flag and this activity's own result code, then finishes so the
        // start menu can react.
        if (requestCode == LanguageActivity.REQUEST_CODE && resultCode == LanguageActivity.RESULT_LANGUAGE_CHANGED) {
            ErgoApplication.setLanguageChangedFromSettings(true);
            setResult(RESULT_LANGUAGE_CHANGED);
            finish();
        }
    }

    public void showPrivacyPolicyFragment() {
        PrivacyPolicyFragment privacyPolicy = new PrivacyPolicyFragment();
        privacyPolicy.setMainSettingsActivity(this);
        showPage(privacyPolicy, R.string.accept_privacy_policy_header);
    }

    public void showDebugOptionsFragment() {
        DebugOptionsFragment debugOptions = new DebugOptionsFragment();
        showPage(debugOptions, R.string.settings_debug_options);
    }

    public void showSupportArrowFragment() {
        showPage(new SupportArrowsFragment(false), R.string.support_arrows_title);
    }

    /**
     * Applies the chosen background picture.
     */
    public void updateBackground() {
        Drawable background = ErgoApplication.getBackgroundDrawableBlurred();
        // When no blurred background is available, the layout keeps its own.
        if (background != null) {
            binding.settingslayout.setBackground(background);
        }
    }

    public void hideBtnRight() {
        Button right = binding.header1.getBtnRight();
        if (right != null) {
            right.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        // System back goes through the same click handler, so it follows the same pop-or-finish
        // rule.
        pressBtnLeft();
    }

    public void pressBtnLeft() {
        binding.header1.getBtnLeft().performClick();
    }

    public void closeCalibrationFragment() {
        Fragment page = getSupportFragmentManager().findFragmentByTag("settingsPage");
        // Pops only when the page found under the shared tag is a CalibrationFragment.
        if (page instanceof CalibrationFragment) {
            getSupportFragmentManager().popBackStack();
        }
    }

    @Override
    public void onCloseClick(String currentFragmentTag) {
        // The tag is ignored; the topmost entry is popped.
        getSupportFragmentManager().popBackStack();
    }

    @Override
    public void doNothingClick(View view) {

    }

    @Override
    public void onOpenSubFragmentRequest(Fragment subFragment) {
        // The cast selects the String overload; the null name leaves the header title unchanged.
        showPage(subFragment, (String) null);
    }

    @Override
    protected void onDestroy() {
        // Removes the hook set in onCreate.
        ExtensionsKt.showLogsErrorFrag = null;
        super.onDestroy();
    }
}
