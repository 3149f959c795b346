/*
 * Builds a tappable bar from a layout resource chosen by the constructor: a header label, an
 * optional small description, an image or a checkbox, a number badge and a hint background. Taps
 * on the bar and on its checkbox go through internal handlers. These first call the listener the
 * caller set, then record the click with the event logger, Crashlytics and Timber under the
 * current header text. Disabling greys the hint background and either blocks taps or, with a
 * message, sends them to a popup listener; enabling puts back the listener saved at that point.
 * Checkbox colouring and checkbox disabling only act when the checkbox constructor was used.
 */
package de.zalnenia.frontend.custumviews;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.LayoutRes;
import androidx.core.content.res.ResourcesCompat;

import de.zalnenia.ErgoApplication;
import de.zalnenia.R;
import de.zalnenia.backend.logging.Crashlytics;
import de.zalnenia.backend.logging.EventLogger;
import de.zalnenia.frontend.ErgoOnClickListener;

import timber.log.Timber;

public class Banner extends ParentBanner {
    private RelativeLayout background;
    /**
     * Set only by the checkbox constructor; setCheckBoxColor, setDisabled, setDisabledWithMessage
     * and setOnClickListener skip the checkbox when it is false.
     */
    private boolean hasCheckbox = false;
    private boolean isDisabled = false;
    /**
     * True while a popup listener has replaced the caller's listener; it guards the one-time save
     * into enabledOnClickListener.
     */
    private boolean hasDisabledMessage = false;
    private TextView inBubbleTextViewSmall;
    private ErgoOnClickListener enabledOnClickListener;
    /**
     * Minus one until an image is set, so hasImageResource matches no real resource before that.
     */
    private int mImgResID = -1;

    private String headerText = "";
    private int position;
    private String descText = "";
    /**
     * Per-instance tap count, increased before each log entry, so the first logged tap carries 1.
     */
    private int totalClicks = 0;

    private final RelativeLayout relativeLayout;
    private ErgoOnClickListener mOnClickListener;
    private ErgoOnClickListener mLocalCheckboxClickHandler;
    /**
     * Every tap on the bar is logged, even when no caller listener is set; the caller's listener
     * runs first.
     */
    private final ErgoOnClickListener mLocalClickHandler = new ErgoOnClickListener("banner_click") {
        @Override
        public void onClickEvent(View v) {
            if (mOnClickListener != null) mOnClickListener.onClickEvent(v);
            Timber.d("banner clicked");
            logClick(v);
        }
    };

    private void initCheckBoxHandler() {
        // The listener name includes the header text as it is when the handler is first built;
        // later header changes do not rename it.
        mLocalCheckboxClickHandler = new ErgoOnClickListener("ban-cbox" + ((headerText == null) ? "" : headerText)) {

            @Override
            public void onClickEvent(View v) {
                // The checkbox has already flipped itself; it is flipped back before the outer
                // listener runs, so that listener sees the same state as for a tap on the banner
                // and sets the new state itself. With no outer listener the state is left alone,
                // but the click is still logged.
                if (mOnClickListener != null) {
                    if (hasCheckbox()) {
                        CheckBox cBox = (CheckBox) v;
                        if (cBox != null) {
                            cBox.setChecked(!cBox.isChecked());
                            mOnClickListener.onClickEvent(v);
                        }
                    }
                }
                Timber.d("BANNER clicked");
                logClick(v);
            }
        };
    }

    /**
     * Colour restored by setEnabled after a disable.
     */
    private final CheckBoxColor checkBoxColor = CheckBoxColor.AUGLETICS;

    public Banner(Context context) {
        // Delegates to the layout constructor, which hides the header label.
        this(context, R.layout.white_bar);
    }

    public Banner(Context context, AttributeSet attrs) {
        // Used when the bar is inflated from XML; the header label stays visible and no image,
        // header text or checkbox is set up.
        super(context, attrs);

        inflate(context, R.layout.white_bar, this);
        final TextView mHeaderLabel = this.findViewById(R.id.in_bar_text);
        relativeLayout = findViewById(R.id.white_bar_layout);
    }

    Banner(Context context, @LayoutRes int xmLResourceID) {
        super(context);
        inflate(context, xmLResourceID, this);
        final TextView mHeaderLabel = findViewById(R.id.in_bar_text);
        // The header label is hidden, so callers must use setText or setHeaderColor to show it
        // again.
        mHeaderLabel.setVisibility(View.GONE);
        relativeLayout = findViewById(R.id.white_bar_layout);
    }

    Banner(Context context, String mHeader, @DrawableRes int imgResourceID, @LayoutRes int xmLResourceID) {
        super(context);
        inflate(context, xmLResourceID, this);
        final TextView mHeaderLabel = findViewById(R.id.in_bar_text);
        final ImageView mImage = findViewById(R.id.bar_image);
        mImage.setImageDrawable(ResourcesCompat.getDrawable(this.getResources(), imgResourceID, null));
        // The id is kept both in a field and as the image view's tag, so hasImageResource can
        // compare against it.
        mImgResID = imgResourceID;
        mImage.setTag(imgResourceID);
        mHeaderLabel.setText(mHeader);
        relativeLayout = findViewById(R.id.white_bar_layout);
        // Must run after inflation, since it looks up the description and header views; with no
        // description text yet, it hides the description.
        setHeaderPosition();
        headerText = mHeader;
        descText = "";
    }

    public Banner(Context context, String mHeader, boolean hasCheckbox) {
        super(context);
        inflate(context, R.layout.white_bar, this);
        final TextView mHeaderLabel = findViewById(R.id.in_bar_text);
        final ImageView mImage = findViewById(R.id.bar_image);
        mImage.setImageDrawable(null);
        if (hasCheckbox) {
            // INVISIBLE rather than GONE keeps the image's space, so the header stays in place
            // when the checkbox shows instead.
            mImage.setVisibility(View.INVISIBLE);
            CheckBox mBox = findViewById(R.id.support_checkbox);
            mBox.setVisibility(View.VISIBLE);
        }
        this.hasCheckbox = hasCheckbox;

        mHeaderLabel.setText(mHeader);
        relativeLayout = findViewById(R.id.white_bar_layout);
        setHeaderPosition();
        headerText = mHeader;
        descText = "";
    }

    public Banner(Context context, String mHeader, @DrawableRes int imgResourceID) {
        this(context, mHeader, imgResourceID, R.layout.white_bar);
    }

    public void setLevel(int nlevel) {
        // Adds 64 pixels per level on top of the current left padding, so calls add up: with
        // padding 10, setLevel(2) gives 138 and a second setLevel(2) gives 266.
        int padding = 64;
        setPadding(getPaddingLeft() + padding * nlevel, getPaddingTop(), getPaddingRight(), getPaddingBottom());
    }

    public enum CheckBoxColor {
        AUGLETICS, RED, YELLOW, GREEN, BLUE
    }

    public void setCheckBoxColor(CheckBoxColor color) {
        // Without a checkbox, or with no checkbox view in the layout, nothing changes.
        if (!hasCheckbox())
            return;
        CheckBox cBox = findViewById(R.id.support_checkbox);
        if (cBox == null)
            return;
        // Every colour also makes the checkbox itself not clickable, so taps on it reach no
        // handler; AUGLETICS falls to the default branch.
        switch (color) {
            case RED:
                cBox.setClickable(false);
                cBox.setButtonDrawable(R.drawable.checkbox_custom_red);
                break;
            case YELLOW:
                cBox.setClickable(false);
                cBox.setButtonDrawable(R.drawable.checkbox_custom_yellow);
                break;
            case GREEN:
                cBox.setClickable(false);
                cBox.setButtonDrawable(R.drawable.checkbox_custom_green);
                break;
            case BLUE:
                cBox.setClickable(false);
                cBox.setButtonDrawable(R.drawable.checkbox_custom_blue);
                break;
            default: // AUGLETICS
                cBox.setClickable(false);
                cBox.setButtonDrawable(R.drawable.checkbox_custom_augletics);
                break;
        }

    }

    /**
     * Unlike setCheckBoxColor, these checkbox setters and getters do not check hasCheckbox and
     * rely on the checkbox view being in the layout.
     */
    public void setChecked() {
        CheckBox cBox = findViewById(R.id.support_checkbox);
        cBox.setChecked(true);
        Timber.d("Banner set to checked");
    }

    public void setCheckBoxByValue(boolean isChecked) {
        CheckBox cBox = findViewById(R.id.support_checkbox);
        cBox.setChecked(isChecked);
        Timber.d("Banner set to checked");
    }

    public boolean isCheckboxEnabled() {
        CheckBox cBox = findViewById(R.id.support_checkbox);
        Timber.d("checking checkbox is enabled or not");
        // Reports the checked state, not whether the view is enabled.
        return cBox.isChecked();
    }

    public void setUnchecked() {
        CheckBox cBox = findViewById(R.id.support_checkbox);
        cBox.setChecked(false);
        Timber.d("Banner set to unchecked");
    }

    private void logClick(View v) {
        try {
            totalClicks++;
            String name;
            // A null or empty header gives "unnamedClick". Hyphens are replaced only when the name
            // has a space: "Eye test-A" becomes "Eye_test_A", but "Eye-test" stays unchanged.
            name = headerText != null ? !headerText.equals("") ? headerText : "unnamedClick" : "unnamedClick";
            if (name.contains(" "))
                name = name.replace(" ", "_").replace("-", "_");

            Bundle bundle = new Bundle();
            bundle.putLong("TIMESTAMP", System.currentTimeMillis());
            bundle.putInt("counter", totalClicks);
            bundle.putBoolean("state", false);
            bundle.putString("name", name);
            ErgoApplication.getErgoID();

            EventLogger.logClickEvent(getContext(), bundle);
            EventLogger.logCustomEvent(getContext(), name, bundle);
            Crashlytics.log(name + "clicked (" + totalClicks + ") state is inactive");
            Timber.tag("uiClick").i(bundle.toString());
            Timber.i(bundle.toString());
        } catch (Exception e) {
            Timber.wtf(e, "Exception while reporting a click");
        }

    }

    public void setNumber(Integer num) {

        TextView textView = findViewById(R.id.notification_number);
        // Only positive counts are shown; zero or a negative value hides the badge but keeps its
        // space. The argument must not be null, since it is unboxed here.
        if (num > 0) {
            textView.setText(String.valueOf(num));
            textView.setVisibility(View.VISIBLE);
        } else {
            textView.setVisibility(View.INVISIBLE);
        }

    }

    public void setImage(@DrawableRes int imgResourceID) {
        ImageView mImage = findViewById(R.id.bar_image);
        mImage.setImageDrawable(ResourcesCompat.getDrawable(this.getResources(), imgResourceID, null));
        mImage.setTag(imgResourceID);

        // Kept in step with the view tag so hasImageResource matches the image now on screen.
        mImgResID = imgResourceID;
    }

    @Override
    public boolean hasImageResource(int resourceID) {
        // Matches only the last id passed to the image constructor or setImage.
        if (resourceID == mImgResID)
            return true;

        Timber.d("This bubble has not this image");
        return false;
    }

    private void setHeaderPosition() {
        TextView smallDescription = findViewById(R.id.in_bar_text_small);
        TextView headLabel = findViewById(R.id.in_bar_text);

        if (smallDescription == null || headLabel == null)
            return;
        // The description is shown only when it has non-empty text; the header gravity is the same
        // in both branches.
        if (smallDescription.getText() != null && !smallDescription.getText().equals("")) {
            smallDescription.setVisibility(View.VISIBLE);
            headLabel.setGravity(15);
        } else {
            smallDescription.setVisibility(View.GONE);
            headLabel.setGravity(15);
        }
    }

    public void setNotificationImage(int resourceID) {

        // Replaces the badge background with the given drawable and forces black text;
        // hideNotificationImage puts back the default number background.
        TextView notificationNumber = (TextView) findViewById(R.id.notification_number);
        notificationNumber.setBackgroundResource(resourceID);
        notificationNumber.setTextColor(getResources().getColor(R.color.black));

        notificationNumber.setVisibility(View.VISIBLE);
    }

    public void setNotificationText(int resourceID) {
        TextView notificationNumber = (TextView) findViewById(R.id.notification_number);
        notificationNumber.setBackgroundResource(resourceID);
        notificationNumber.setTextColor(getResources().getColor(R.color.black));

        notificationNumber.setVisibility(View.VISIBLE);
    }

    public void showNotification() {
        // Each of these three methods looks up the hint layout again, stores it in background, and
        // does nothing if the layout has no such view.
        background = (RelativeLayout) findViewById(R.id.rl_hint_layout);
        if (background != null) {
            background.setBackgroundResource(R.drawable.banner_button_notification_clickable);
        }
    }

    public void showNotificationActive() {
        background = (RelativeLayout) findViewById(R.id.rl_hint_layout);
        if (background != null) {
            background.setBackgroundResource(R.drawable.active_diagnos_background);
        }
    }

    public void hideNotification() {
        background = (RelativeLayout) findViewById(R.id.rl_hint_layout);
        if (background != null) {
            background.setBackgroundResource(R.drawable.white_opacity_box_rounded);
        }
    }

    public void hideNotificationImage() {

        TextView notificationNumber = (TextView) findViewById(R.id.notification_number);
        notificationNumber.setBackgroundResource(R.drawable.number_background);

        notificationNumber.setVisibility(View.INVISIBLE);
    }

    /**
     * Attaches the forwarding handler to the inner layout rather than to the bar itself; the
     * caller's listener is stored only when that layout exists, otherwise a NullPointerException
     * is reported to Crashlytics instead of being thrown.
     */
    public void setClickListener(ErgoOnClickListener onClickListener) {
        if (relativeLayout != null) {
            relativeLayout.setOnClickListener(mLocalClickHandler);
            mOnClickListener = onClickListener;
        } else {
            Crashlytics.logException(new NullPointerException("LinearLayout of Banner Background is null"));
        }
    }

    public void setDisabledWithMessage(String title, String info, int iconId) {
        TextView notificationNumber = (TextView) findViewById(R.id.notification_number);
        isDisabled = true;
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.white_bar_layout);
        RelativeLayout hintLayout = (RelativeLayout) findViewById(R.id.rl_hint_layout);
        TextView mHeaderLabel = (TextView) findViewById(R.id.in_bar_text);
        ImageView mImage = (ImageView) findViewById(R.id.bar_image);

        // Unlike setDisabled, the bar stays clickable: the popup listener replaces the caller's
        // listener, so taps still go through the forwarding handler and are logged.
        hintLayout.setBackgroundResource(R.drawable.dark_grey_opacity_box_rounded);
        // remembered so that setEnabled() can restore it
        if (!hasDisabledMessage)
            enabledOnClickListener = mOnClickListener;
        hasDisabledMessage = true;
        setOnClickListener(new ErgoOnClickListener("banner-disabled-nf") {
            @Override
            public void onClickEvent(View v) {
                Timber.d("disabled banner clicked!");
                SettingsNotification.makeText(ErgoApplication.getInstance().getApplicationContext(), title, info, iconId, 2500L, false);
            }
        });

        if (hasCheckbox()) {
            CheckBox cBox = findViewById(R.id.support_checkbox);
            cBox.setClickable(false);
            cBox.setButtonDrawable(R.drawable.checkbox_custom_disabled);
        }
    }

    public void setDisabled() {
        // Blocks taps on the bar and the inner layout instead of swapping listeners, so setEnabled
        // only needs to re-enable them.
        isDisabled = true;
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.white_bar_layout);
        RelativeLayout hintLayout = (RelativeLayout) findViewById(R.id.rl_hint_layout);
        TextView mHeaderLabel = (TextView) findViewById(R.id.in_bar_text);
        ImageView mImage = (ImageView) findViewById(R.id.bar_image);

        hintLayout.setBackgroundResource(R.drawable.dark_grey_opacity_box_rounded);
        layout.setEnabled(false);
        setClickable(false);

        if (hasCheckbox()) {
            CheckBox cBox = findViewById(R.id.support_checkbox);
            cBox.setClickable(false);
            cBox.setButtonDrawable(R.drawable.checkbox_custom_disabled);
        }
    }

    public void setEnabled() {
        // Has no effect unless the bar was disabled first.
        if (isDisabled) {
            isDisabled = false;
            RelativeLayout layout = (RelativeLayout) findViewById(R.id.white_bar_layout);
            RelativeLayout hintLayout = (RelativeLayout) findViewById(R.id.rl_hint_layout);
            hintLayout.setBackgroundResource(R.drawable.white_opacity_box_rounded);
            layout.setEnabled(true);
            if (hasDisabledMessage) {
                // Going through setOnClickListener also re-attaches the checkbox handler; if no
                // listener had been set before disabling, null is restored.
                setOnClickListener(enabledOnClickListener);
                enabledOnClickListener = null;
                hasDisabledMessage = false;
            }
            setClickable(true);
            // Restores the fixed default colour through setCheckBoxColor, which leaves the
            // checkbox not clickable and does nothing without a checkbox.
            setCheckBoxColor(checkBoxColor);
        }
    }


    public void setEnabledBanner() {
        if (isDisabled) {
            isDisabled = false;
            RelativeLayout layout = (RelativeLayout) findViewById(R.id.white_bar_layout);
            RelativeLayout hintLayout = (RelativeLayout) findViewById(R.id.rl_hint_layout);
            hintLayout.setBackgroundResource(R.drawable.white_opacity_box_rounded);
            layout.setEnabled(true);
            if (hasDisabledMessage) {
                setOnClickListener(enabledOnClickListener);
                enabledOnClickListener = null;
                hasDisabledMessage = false;
            }
            setClickable(true);
            // Unlike setEnabled, this sets the yellow drawable directly and keeps the checkbox's
            // clickable state; it assumes the layout has a checkbox view.
            CheckBox cBox = findViewById(R.id.support_checkbox);
            cBox.setButtonDrawable(R.drawable.checkbox_custom_yellow);
        }
    }

    public void setInBarText(String text) {
        TextView inBubbleTextView = (TextView) findViewById(R.id.in_bubble_text);
        inBubbleTextView.setText(text);
        // Writes to the in_bubble_text view but still renames the header used in click logs.
        headerText = text;
    }

    public void setDescText(String text) {
        // The description view is looked up once and reused after that.
        if (inBubbleTextViewSmall == null)
            inBubbleTextViewSmall = (TextView) findViewById(R.id.in_bar_text_small);
        inBubbleTextViewSmall.setText(text);
        // Called after setting the text so the description is shown or hidden to match it.
        setHeaderPosition();
        descText = text;
    }

    public void setDescriptionColor(int color) {
        ((TextView) findViewById(R.id.in_bar_text_small)).setTextColor(color);
    }

    @Override
    public String getText() {
        // Reads the header label, not the description.
        return ((TextView) findViewById(R.id.in_bar_text)).getText().toString();
    }

    public void setText(String text) {
        TextView descLabel = findViewById(R.id.in_bar_text);
        descLabel.setVisibility(View.VISIBLE);
        descLabel.setText(text);
        // Keeps headerText in step, so later click logs use the new header as their name.
        setHeaderPosition();
        headerText = text;
    }

    public void setHeaderColor(int color) {
        ((TextView) findViewById(R.id.in_bar_text)).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.in_bar_text)).setTextColor(color);
    }

    @Override
    public boolean isEnabled() {
        // Reflects only this bar's own disabled flag, not View's enabled state.
        return !isDisabled;
    }

    /**
     * The bar itself always gets the forwarding handler, and the given listener is only stored for
     * it to call. With a checkbox, that checkbox gets its own handler, built once on first use.
     */
    public void setOnClickListener(ErgoOnClickListener l) {
        mOnClickListener = l;
        if (hasCheckbox) {
            CheckBox cBox = findViewById(R.id.support_checkbox);
            Timber.d("Banner checkbox listener set");
            if (mLocalCheckboxClickHandler == null)
                initCheckBoxHandler();
            cBox.setOnClickListener(mLocalCheckboxClickHandler);
        }
        super.setOnClickListener(mLocalClickHandler);
    }

    private boolean hasCheckbox() {
        return hasCheckbox;
    }

    public int getPosition() {
        return position;
    }

    /**
     * Only stored and returned here.
     */
    public void setPosition(int position) {
        this.position = position;
    }

}
