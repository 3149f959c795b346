package de.zalnenia.backend.server;

/**
 * Specifies the software states for an ergo in self-software-update
 */
public enum SoftwareState {
    /**
     * Listed in update order: check, download, verify, install, then backoff.
     */
    NONE,
    START_CHECK_FOR_UPDATE,
    CHECKING_FOR_UPDATE,
    CHECK_FOR_UPDATE_COMPLETE,
    START_DOWNLOAD_UPDATE,
    DOWNLOAD_RUNNING,
    DOWNLOAD_COMPLETED,
    DOWNLOAD_VERIFIED,
    UPDATE_INSTALLABLE,
    UPDATE_INSTALLING,
    UPDATE_INSTALLED,
    UPDATE_BACKOFF
}
