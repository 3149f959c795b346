/*
 * Opens the feedback form as a full-screen overlay on the given activity. The URL is built from
 * the config's parameters and loaded into a new FeedbackOverlayView. When QR is enabled, a
 * QRFeedback encodes the same parameters into the overlay's image view before the overlay is added
 * over the activity's content.
 */
package de.zalnenia.frontend.tools.feedback;

import android.app.Activity;
import android.view.ViewGroup;

import timber.log.Timber;

public final class FeedbackLauncher {

    public static void show(Activity activity, FeedbackConfig config) {

        String feedbackURL = QRFeedback.buildUrl(config.toParams());
        Timber.i("Generated feedbackURL %s", feedbackURL);
        FeedbackOverlayView overlayView = new FeedbackOverlayView(activity);
        overlayView.load(feedbackURL, config.isQrEnabled());

        if(config.isQrEnabled()) {
            QRFeedback qrFeedback = new QRFeedback(overlayView.getQrView());
            qrFeedback.buildQR(config.toParams());
        }

        activity.addContentView(
                overlayView,
                new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                )
        );
    }
}
