/*
 * Turns the feedback parameters into a form URL and, when asked, into a QR code. The static
 * buildUrl is also used for the web view. buildQR encodes the same URL as a 400 by 400 QR bitmap
 * and puts it into the image view passed to the constructor.
 */
package de.zalnenia.frontend.tools.feedback;

import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.journeyapps.barcodescanner.BarcodeEncoder;

import java.util.Map;

import timber.log.Timber;

public class QRFeedback {

    private static final String BASE_URL = "https://feedback.example/to/FORM_ID";

    private final ImageView imageView;

    public QRFeedback(ImageView imageView) {
        this.imageView = imageView;
    }

    /**
     * Any failure while encoding or setting the bitmap is logged as a warning and leaves the image
     * view unchanged.
     */
    public void buildQR(Map<String, String> params) {
        try {
            String contents = buildUrl(params);
            BarcodeEncoder encoder = new BarcodeEncoder();
            Bitmap bitmap = encoder.encodeBitmap(
                    contents,
                    BarcodeFormat.QR_CODE,
                    400,
                    400
            );
            imageView.setImageBitmap(bitmap);
        } catch (Exception e) {
            Timber.w(e, "Failed to generate QR Code for feedback form");
        }
    }

    /**
     * Pairs are appended as key=value in the map's iteration order, which a HashMap does not fix.
     * Values are URL-encoded. An empty map gives BASE_URL followed by "?", and {device=A}
     * gives BASE_URL + "?device=A".
     */
    public static String buildUrl(Map<String, String> params) {
        StringBuilder sb = new StringBuilder(BASE_URL).append("?");

        boolean first = true;
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (!first) {
                sb.append("&");
            }
            // Only values are encoded; keys are appended as given.
            sb.append(entry.getKey())
                    .append("=")
                    .append(Uri.encode(entry.getValue()));
            first = false;
        }

        return sb.toString();
    }
}
