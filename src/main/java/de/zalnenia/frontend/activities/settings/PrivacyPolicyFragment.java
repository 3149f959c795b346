/*
 * Shows the privacy policy as paragraphs read from an XML resource and stores the user's accept or
 * decline choice in ApplicationLevelStorage; declining also switches Wi-Fi off through the system
 * WifiManager. onCreateView wires the buttons in one of two modes, chosen by whether
 * setMainSettingsActivity ran before the view was created: a standalone dialog with its own
 * header, or an embedded page that drives MainSettingsActivity through a weak reference. After
 * wiring, loadLegalParagraphs fills the layout and dismisses the dialog if no paragraph was found.
 * scrollToEnd lets the owner scroll the text to the bottom once the view exists.
 */
package de.zalnenia.frontend.activities.settings;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import de.zalnenia.ErgoApplication;
import de.zalnenia.R;
import de.zalnenia.backend.persistence.ApplicationLevelStorage;
import de.zalnenia.backend.persistence.LanguageStorage;
import de.zalnenia.backend.tools.Tools;
import de.zalnenia.frontend.ErgoOnClickListener;
import de.zalnenia.frontend.activities.ErgoDialogFragment;
import de.zalnenia.frontend.custumviews.DialogHeader;

import java.io.IOException;
import java.lang.ref.WeakReference;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import timber.log.Timber;

/**
 *
 * This dialog presents the user with the legal obligation to accept the Ergo privacy policy.
 * If the user declines, Wi-Fi is switched off.
 *
 */
public class PrivacyPolicyFragment extends ErgoDialogFragment {

    /// the reference to the mainSettingsActivity
    private WeakReference<MainSettingsActivity> mainSettingsActivity;

    /// the inflated view
    View view;

    /**
     * Create the description fragment and fill with the legal paragraphs.
     *
     * @return the created view
     */
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        // Kept in a field because loadLegalParagraphs and scrollToEnd look up their views in it;
        // scrollToEnd returns early while it is still null.
        this.view = inflater.inflate(R.layout.privacy_policy_layout, container, false);
        final ScrollView scrollView = view.findViewById(R.id.policy_layout);
        final DialogHeader dialogHeader = view.findViewById(R.id.dialogHeader);
        TextView acceptButton = view.findViewById(R.id.accept_btn);
        TextView declineButton = view.findViewById(R.id.decline_btn);
        RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.background_layout);

        // The mode depends only on whether setMainSettingsActivity was called before this method;
        // a later call does not rewire the buttons.
        if (mainSettingsActivity == null) {
            // shown as a standalone dialog with its own header
            dialogHeader.setCloseBtnOnClickListener(new ErgoOnClickListener() {
                @Override
                public void onClickEvent(View v) {
                    // Dismiss the Fragment when the close button is clicked
                    dismiss();
                }
            });
            dialogHeader.setTitle(getString(R.string.accept_privacy_policy_header));
            dialogHeader.setBtnRight(getString(R.string.header_continue));
            // In standalone mode the header's right button only scrolls the policy to its end; it
            // does not record acceptance.
            dialogHeader.getBtnRight().setOnClickListener(new ErgoOnClickListener("dialog-header") {
                @Override
                public void onClickEvent(View v) {
                    if (scrollView == null) {
                        return;
                    }
                    // Posting queues the scroll on the view's message queue instead of running it
                    // at once inside the click handler.
                    scrollView.post(new Runnable() {
                        @Override
                        public void run() {
                            scrollView.fullScroll(View.FOCUS_DOWN);
                        }
                    });
                }
            });

            acceptButton.setOnClickListener(new ErgoOnClickListener("accept-button") {
                @Override
                public void onClickEvent(View view) {
                    // Acceptance is persisted first, then the header's right button text is
                    // cleared and the dialog closes.
                    ApplicationLevelStorage.setPrivacyPolicyAccepted(true); // to AppLevelStorage
                    resetBtnRight(dialogHeader);
                    dismiss();
                }
            });

            // declining the policy switches Wi-Fi off
            declineButton.setOnClickListener(new ErgoOnClickListener("refuse-button") {
                @Override
                public void onClickEvent(View view) {
                    ApplicationLevelStorage.setPrivacyPolicyAccepted(false);
                    // If the application instance or its context is null, the lookup is skipped
                    // and Wi-Fi stays as it is, but the decline has already been stored.
                    if (ErgoApplication.getInstance() != null && ErgoApplication.getInstance().getApplicationContext() != null) {
                        WifiManager wifiManager = (WifiManager) ErgoApplication
                                .getInstance()
                                .getApplicationContext()
                                .getSystemService(Context.WIFI_SERVICE);
                        wifiManager.setWifiEnabled(false);
                    }

                    resetBtnRight(dialogHeader);
                    dismiss();
                }
            });

            // The blurred application background is applied only when one is available; otherwise
            // the layout keeps the background from the inflated XML.
            Drawable blurred = ErgoApplication.getBackgroundDrawableBlurred();
            if (blurred != null) {
                layout.setBackground(blurred);
            }
        } else {
            // In embedded mode the activity supplies its own header, so this one is hidden and
            // both buttons hand control back to the activity.
            dialogHeader.setVisibility(View.GONE);
            acceptButton.setOnClickListener(new ErgoOnClickListener("accept-button") {
                @Override
                public void onClickEvent(View view) {
                    ApplicationLevelStorage.setPrivacyPolicyAccepted(true);
                    // The activity is held weakly and may already be gone, so both the reference
                    // and its target are checked before hideBtnRight and pressBtnLeft are called.
                    if(mainSettingsActivity != null && mainSettingsActivity.get() != null) {
                        mainSettingsActivity.get().hideBtnRight();
                        mainSettingsActivity.get().pressBtnLeft();
                    }
                }
            });
            declineButton.setOnClickListener(new ErgoOnClickListener("refuse-button") {
                @Override
                public void onClickEvent(View view) {
                    ApplicationLevelStorage.setPrivacyPolicyAccepted(false);
                    if (ErgoApplication.getInstance() != null && ErgoApplication.getInstance().getApplicationContext() != null) {
                        WifiManager wifiManager = (WifiManager) ErgoApplication
                                .getInstance()
                                .getApplicationContext()
                                .getSystemService(Context.WIFI_SERVICE);
                        wifiManager.setWifiEnabled(false);
                    }
                    if(mainSettingsActivity != null && mainSettingsActivity.get() != null) {
                        mainSettingsActivity.get().hideBtnRight();
                        mainSettingsActivity.get().pressBtnLeft();
                    }
                }
            });
            // Uses the invisible color resource so the embedded page draws no background of its
            // own.
            layout.setBackgroundResource(R.color.invisible);
        }


        // Parse and read errors are only logged; the view is still returned with whatever
        // paragraphs were added before the failure, and the empty-content dismiss in
        // loadLegalParagraphs is skipped.
        try {
            loadLegalParagraphs();
        } catch (XmlPullParserException e) {
            Timber.e(e);
        } catch (IOException e) {
            Timber.e(e);
        }

        return view;
    }

    /**
     * Clears the header's right button text; a null header is ignored.
     */
    private void resetBtnRight(DialogHeader dialogHeader) {
        if (dialogHeader != null) {
            dialogHeader.setBtnRight("");
        }
    }

    /**
     * Can be called by the owner at any time; it does nothing if the view has not been created yet
     * or the scroll view is missing.
     */
    void scrollToEnd() {
        if (view == null) {
            return;
        }
        ScrollView scrollView = view.findViewById(R.id.policy_layout);
        if (scrollView == null) {
            return;
        }
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(View.FOCUS_DOWN);
            }
        });
    }

    /**
     * Wrapping the activity in a WeakReference keeps this fragment from holding it alive; it must
     * be set before onCreateView for the embedded mode to apply.
     */
    void setMainSettingsActivity(MainSettingsActivity mainSettingsActivity) {
        this.mainSettingsActivity = new WeakReference<>(mainSettingsActivity);
    }

    /**
     * Loads the legal paragraphs from XML.
     *
     * @throws XmlPullParserException if xml file cannot be loaded
     * @throws IOException            if xml file cannot be read
     */
    private void loadLegalParagraphs() throws XmlPullParserException, IOException {
        // The parser comes from the current activity's resources, while the fallback title string
        // is read from the application context.
        XmlResourceParser parser = null;
        boolean hasText = false;
        Timber.i("Start loading xml-doc privacy policy");
        LinearLayout layout = view.findViewById(R.id.background);
        parser = ErgoApplication.getCurrentActivity().getResources().getXml(R.xml.privacy_policy);
        try {
        Context appContext = ErgoApplication.getInstance();
        int eventType = parser.getEventType();
        // Walks the pull parser event by event; only start tags named "paragraph" produce a view,
        // and every other event is skipped.
        while (eventType != XmlPullParser.END_DOCUMENT) {
            if (eventType == XmlPullParser.START_TAG) {
                if (parser.getName().equals("paragraph")) {
                    LegalParagraph legalParagraph = new LegalParagraph(ErgoApplication.getInstance());
                    // The selected language is read again for each paragraph and mapped to
                    // attribute names; any code outside the five listed, for example "pt", falls
                    // through to the English attributes.
                    String lang = LanguageStorage.getSelectedLanguage();
                    String title, text;
                    switch (lang) {
                        case "es":
                            title = "title_es";
                            text = "text_es";
                            break;
                        case "de":
                            title = "title_de";
                            text = "text_de";
                            break;
                        case "fr":
                            title = "title_fr";
                            text = "text_fr";
                            break;
                        case "it":
                            title = "title_it";
                            text = "text_it";
                            break;
                        case "nl":
                            title = "title_nl";
                            text = "text_nl";
                            break;
                        default:
                            title = "title_en";
                            text = "text_en";
                    }

                    // Titles fall back in three steps: the selected language, then title_en, then
                    // the default title string. With language "fr" and a paragraph that has only
                    // title_en, the English title is shown.
                    String titleStr = parser.getAttributeValue(null, title);
                    String defaultTitle = appContext.getResources().getString(R.string.whats_new_default_title);
                    if (titleStr == null) {
                        titleStr = parser.getAttributeValue(null, "title_en");
                        if (titleStr == null) {
                            titleStr = defaultTitle;
                        }
                    }
                    legalParagraph.setTitle(titleStr);

                    // The description uses the same chain but ends in an empty string, so a
                    // paragraph without any text still shows its title.
                    String desc = parser.getAttributeValue(null, text);
                    if (desc == null) {
                        desc = parser.getAttributeValue(null, "text_en");
                        if (desc == null) {
                            desc = "";
                        }
                    }
                    legalParagraph.setDescription(desc);
                    // Paragraphs are appended to the background LinearLayout in document order.
                    layout.addView(legalParagraph);
                    hasText = true;
                }
            }
            eventType = parser.next();
        }
        } finally {
            // The parser is closed even when parsing throws, before the exception reaches
            // onCreateView.
            parser.close();
        }

        Timber.i("End Document");

        // Covers an XML file with no paragraph elements, so the user is not left with an empty
        // policy to accept.
        if (!hasText) {
            // To avoid showing empty window
            dismiss();
        }
    }

}
