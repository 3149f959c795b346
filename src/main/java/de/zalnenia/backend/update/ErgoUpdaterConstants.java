/*
 * String keys, intent actions and component names shared with a separate updater package;
 * ErgoHealthReceiver answers ACTION_AFTER_UPDATE_CHECK by sending ACTION_AFTER_UPDATE_RESPONSE to
 * the updater's receiver component.
 */
package de.zalnenia.backend.update;

public class ErgoUpdaterConstants {

    public static final String ERGO_PACKAGE_NAME = "de.zalnenia";
    /**
     * Fully qualified name of ErgoHealthReceiver, the class that answers the update check.
     */
    public static final String ERGO_PACKAGE_RECEIVER = "de.zalnenia.backend.update.ErgoHealthReceiver";
    public static final String DEFAULT_APK = "ergo.apk";

    public static final String KEY_INSTALL_UPDATE = "tools.updater.launch";
    public static final String KEY_INSTALL_PACKAGE = "tools.augletics.ergoupdater.install.package";
    public static final String KEY_PACKAGE_NAME = "tools.augletics.ergoupdater.install.packageName";
    public static final String KEY_FILENAME = "tools.updater.filename";
    public static final String KEY_LANGUAGE = "tools.updater.language";
    public static final String KEY_SUCCESS = "tools.updater.true";
    public static final String KEY_MESSAGE = "tools.updater.message";
    public static final String KEY_INSTALLATION = "tools.updater.installed";

    /**
     * ErgoHealthReceiver reacts only to the check action and replies with the response action.
     */
    public static final String ACTION_AFTER_UPDATE_CHECK = "tools.ergo.updater.install.check";
    public static final String ACTION_AFTER_UPDATE_RESPONSE = "tools.ergo.updater.install.response";

    public static final String CALLBACK = "callback.call";
    public static final String COMMANDS = "tools.ergoupdater.commands";
    public static final String SHELL = "tools.ergoupdater.shell";

    /**
     * Package and class name together address the response broadcast explicitly.
     */
    public static final String UPDATE_PACKAGE_NAME = "tools.augletics.ergoupdater";
    public static final String UPDATE_PACKAGE_RECEIVER = "tools.augletics.ergoupdater.UpdateSuccessReceiver";

    public static final String LANGUAGE_DE = "tools.updater.languageDE";
    public static final String LANGUAGE_EN = "tools.updater.languageEN";

    public static final int KEY_INSTALL = 99;
}
