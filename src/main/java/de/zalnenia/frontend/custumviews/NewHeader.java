/*
 * Builds a header bar by inflating the newheader layout into itself, then looks up its buttons
 * lazily. The left button is found and given its colour state list on first use. The right button
 * is inflated from a view stub on first use, or found directly when the stub is already gone.
 * Every setter and getter goes through these lazy lookups, so callers can use them in any order
 * after construction.
 */
package de.zalnenia.frontend.custumviews;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;

import de.zalnenia.R;

import timber.log.Timber;

public class NewHeader extends RelativeLayout {

    /**
     * Null until initLeftButtonWithStyle finds it, and every left-button method calls that method
     * first.
     */
    private Button mLeftButton;
    /**
     * Null until a right-button method first calls inflateRightButton, which both sets this field
     * and returns the same button.
     */
    private Button mRightButton;

    private final boolean hasStyleApplied = false;


    public NewHeader(Context context) {
        super(context);
        // attachToRoot is true, so the layout's children become children of this view, which the
        // later findViewById lookups depend on.
        LayoutInflater.from(context).inflate(R.layout.newheader, this, true);
        initLeftButtonWithStyle();
    }

    public NewHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.newheader, this, true);
        initLeftButtonWithStyle();
    }

    public void hideBackground() {
    }

    public void setBtnLeftImage(int drawable) {
        initLeftButtonWithStyle();
        mLeftButton.setCompoundDrawablesWithIntrinsicBounds(drawable, 0, 0, 0);

    }


    /**
     * The work is guarded by the null check, so the colour state list is applied only once and
     * later calls just return. From API 23 the Resources overload with a null theme is used, and
     * older devices use AppCompatResources. Any exception is logged and swallowed, and the found
     * button stays cached with its layout default colour.
     */
    private void initLeftButtonWithStyle() {
        if (mLeftButton == null) {

            mLeftButton = findViewById(R.id.leftBtn);
            try {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    mLeftButton.setTextColor(getResources().getColorStateList(R.color.backbuttonstylecolor, null));
                } else {
                    Timber.w("Using regular coloring");
                    mLeftButton.setTextColor(AppCompatResources.getColorStateList(mLeftButton.getContext(), R.color.backbuttonstylecolor));
                }
            } catch (Exception e) {
                Timber.e(e, "Something went wrong when getting the color !");
            }
        }
    }

    /**
     * ViewStub.inflate removes the stub from the hierarchy, so after the first inflation the stub
     * lookup returns null and the else branch looks up rightBtn instead. The method returns null
     * when neither view exists.
     */
    private Button inflateRightButton() {
        Button ret;
        final ViewStub stub = findViewById(R.id.stub_header_button_right);
        if (stub != null) {
            ret = (Button) stub.inflate();
            mRightButton = ret;
        } else {
            ret = findViewById(R.id.rightBtn);
            if (ret != null) {
                mRightButton = ret;
            } else {
                Timber.w("Button NOT found ! ");
            }
        }
        return ret;
    }

    public void setBtnRightColor(int color) {
        if (mRightButton == null) {
            mRightButton = inflateRightButton();
        }
        mRightButton.setTextColor(color);
    }

    public void setBtnRightImage(int drawable) {
        if (mRightButton == null) {
            mRightButton = inflateRightButton();
        }
        mRightButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, drawable, 0);
    }

    public Button getBtnLeft() {
        initLeftButtonWithStyle();
        return mLeftButton;
    }


    /**
     * Sets onClickListener to the Close Button.
     * The other 'back' button will get a 'INVISIBLE' state.
     *
     * @param listener Object to handle press on Close button
     */
    public void setCloseBtnOnClickListener(View.OnClickListener listener) {
        // INVISIBLE rather than GONE keeps the left button's space, so the rest of the header does
        // not shift.
        getBtnLeft().setVisibility(INVISIBLE);
        final ImageButton closeBtn = findViewById(R.id.closeBtn);
        closeBtn.setVisibility(VISIBLE);
        if (closeBtn != null) {
            closeBtn.setOnClickListener(listener);
        }
    }

    public void setBtnLeft(String title) {
        initLeftButtonWithStyle();
        mLeftButton.setText(title);
    }

    public Button getBtnRight() {
        if (mRightButton == null) {
            mRightButton = inflateRightButton();
        }
        return mRightButton;
    }

    /**
     * Null or empty titles return before the lazy inflation, so blank text never creates the right
     * button.
     */
    public void setBtnRight(String title) {
        if (title == null) {
            return;
        }
        if (title.isEmpty()) {
            return;
        }
        if (mRightButton == null) {
            mRightButton = inflateRightButton();
        }
        mRightButton.setText(title);
    }

    public String getTitle() {
        final TextView titleView = findViewById(R.id.title);
        if (titleView != null) {
            return titleView.getText().toString();
        }
        // Returns an empty string, not null, when the layout has no title view.
        return "";
    }

    public void setTitle(String title) {
        TextView titleView = findViewById(R.id.title);
        titleView.setText(title);
        Timber.v("Setting a title resets right btn");
        setBtnRight("");
    }

    /**
     * Hides the header of the page with an animation.
     */
    public void hide() {
        // The hide animation is attached before the visibility change, and INVISIBLE keeps the
        // header's space in the parent layout.
        final Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.header_hide);
        setAnimation(anim);
        setVisibility(INVISIBLE);
    }
}
