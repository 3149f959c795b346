/*
 * Full-screen overlay that inflates a layout holding a web view for the feedback form, a QR area,
 * and close and hide-keyboard buttons. load() opens the URL and shows or hides the QR area, and
 * the close button removes the overlay from its parent. The hide-keyboard button is visible only
 * while the web view has focus; tapping it drops the keyboard and that focus.
 */
package de.zalnenia.frontend.tools.feedback;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import de.zalnenia.R;

/*
 * View which contains logic to handle the overlay
 */
public class FeedbackOverlayView extends FrameLayout {

    private ImageView qrView;
    private WebView webView;
    private LinearLayout qrHost;
    private ImageButton hideKeyboardButton;

    public FeedbackOverlayView(Context context) {
        super(context);
        inflate(context, R.layout.view_feedback_overlay, this);

        qrView = findViewById(R.id.feedback_qr);
        webView = findViewById(R.id.feedback_web);
        qrHost = findViewById(R.id.qr_host_layout);
        hideKeyboardButton = findViewById(R.id.feedback_hide_keyboard);

        View closeButton = findViewById(R.id.feedback_close);
        closeButton.setOnClickListener(v -> {
            close();
        });

        hideKeyboardButton.setOnClickListener(v -> {
            hideKeyboard();
        });

        webView.setOnFocusChangeListener((v, hasFocus) -> {
            hideKeyboardButton.setVisibility(hasFocus ? VISIBLE : GONE);
        });

        // Enable JavaScript for feedback forms
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
    }

    private void close() {
        // The keyboard is hidden first, while the overlay is still attached and its window token
        // is still available.
        hideKeyboard(); // sicherheitshalber
        ViewGroup parent = (ViewGroup) getParent();

        if (parent != null) {
            parent.removeView(this);
        }
    }

    private void hideKeyboard() {
        InputMethodManager imm =
                (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

        if (imm != null) {
            // The web view's window token is used when the web view exists; otherwise the
            // overlay's own token is used.
            View token = webView != null ? webView : this;
            imm.hideSoftInputFromWindow(token.getWindowToken(), 0);
        }

        if (webView != null) {
            webView.clearFocus();
        }

        this.requestFocus();

        if (hideKeyboardButton != null) {
            hideKeyboardButton.setVisibility(GONE);
        }
    }


    /**
     * Each view is null-checked, because the lookups in the constructor return null when the
     * layout lacks that id. With showQr false, both the host layout and the image are hidden.
     */
    public void load(String url, boolean showQr) {
        if (webView != null) {
            webView.loadUrl(url);
        }
        if (qrHost != null) {
            qrHost.setVisibility(showQr ? VISIBLE : GONE);
        }
        if (qrView != null) {
            qrView.setVisibility(showQr ? VISIBLE : GONE);
        }
    }

    public ImageView getQrView() {
        return qrView;
    }
}
