/*
 * Lists the display steps of an update flow, ending in download completion or abort.
 */
package de.zalnenia.frontend.activities;

public enum UI_DISPLAY_STEP {
    ASK_REQUEST_UPDATE, PROGRESS_REQUEST_UPDATE, SHOW_UPDATES, PROGRESS_DOWNLOAD_UPDATE, DOWNLOAD_DONE, ABORT
}
