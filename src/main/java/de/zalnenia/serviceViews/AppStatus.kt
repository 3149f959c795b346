package de.zalnenia.serviceViews

/**AppStatus enum to reflect the status of an app being installed on the device */
enum class AppStatus {
    /**Indicates that the application is installed on the device and that at least one APK file exists for it. */
    INSTALLED_AND_APK_EXISTS,
    /**Indicates that the application is not installed on the device, but at least one APK file exists for it. */
    APK_EXISTS_NOT_INSTALLED,
    /**Indicates that the application is not installed on the device and no APK file exists for it. */
    NOT_INSTALLED
}
