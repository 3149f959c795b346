/*
 * A two-part toggle whose left and right halves are separate layouts with their own text and click
 * listeners. setActiveSide and setActiveSideDark record the side and paint the chosen half white
 * and the other grey, in light or dark drawables. Clicking does not change the side here; a
 * listener must call one of those methods. getActiveSide returns the last recorded side.
 */
package de.zalnenia.frontend.custumviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import de.zalnenia.R;

public class Switcher extends LinearLayout {

    /**
     * Null until setActiveSide or setActiveSideDark is called.
     */
    private SwitcherSide mActiveSide;
    private final RelativeLayout leftView, rightView;

    /**
     * Nothing is inflated here, so both lookups find nothing and both halves stay null. mainLayout
     * only supplies the context, and the null checks in the setters make those calls do nothing on
     * this instance.
     */
    public Switcher(LinearLayout mainLayout) {
        super(mainLayout.getContext());

        leftView = (RelativeLayout) findViewById(R.id.switcherLayout1);
        rightView = (RelativeLayout) findViewById(R.id.switcherLayout2);
    }

    public Switcher(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.switcher, this, true);
        leftView = (RelativeLayout) findViewById(R.id.switcherLayout1);
        rightView = (RelativeLayout) findViewById(R.id.switcherLayout2);
    }

    public void hide() {
        this.setVisibility(GONE);
    }

    public void show() {
        this.setVisibility(VISIBLE);
    }

    public void setActiveSide(SwitcherSide side) {
        // Looks the halves up again instead of using the final fields; if either is missing, only
        // mActiveSide changes.
        RelativeLayout l = (RelativeLayout) findViewById(R.id.switcherLayout1);
        RelativeLayout r = (RelativeLayout) findViewById(R.id.switcherLayout2);
        mActiveSide = side;

        if (l != null && r != null) {

            // Any side other than SWITCHER_LEFT, including null, paints the right half as active.
            if (side == SwitcherSide.SWITCHER_LEFT) {
                l.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.white_opacity_box_rounded_left, null));
                r.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.grey_opacity_box_rounded_right, null));
            } else {
                l.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.grey_opacity_box_rounded_left, null));
                r.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.white_opacity_box_rounded_right, null));
            }
        }
    }
    public void setActiveSideDark(SwitcherSide side) {
        RelativeLayout l = (RelativeLayout) findViewById(R.id.switcherLayout1);
        RelativeLayout r = (RelativeLayout) findViewById(R.id.switcherLayout2);
        mActiveSide = side;

        if (l != null && r != null) {

            if (side == SwitcherSide.SWITCHER_LEFT) {
                l.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.white_opacity_box_rounded_left_dark, null));
                r.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.grey_opacity_box_rounded_right_dark, null));
            } else {
                l.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.grey_opacity_box_rounded_left_dark, null));
                r.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.white_opacity_box_rounded_right_dark, null));
            }
        }
    }

    public enum SwitcherSide {
        SWITCHER_LEFT,
        SWITCHER_RIGHT
    }

    public void setTextLeft(String text) {
        TextView t = (TextView) findViewById(R.id.text_left);

        if (t != null)
            t.setText(text);
    }

    public void setTextRight(String text) {
        if (rightView != null) {
            // The guard checks rightView, but the text view is found separately by text_right.
            TextView t = (TextView) findViewById(R.id.text_right);
            t.setText(text);

        }
    }

    /**
     * The listener sits on the whole left half, not only on its text.
     */
    public void setLeftOnClickListener(View.OnClickListener listener) {
        if (leftView != null)
            leftView.setOnClickListener(listener);
    }

    public void setRightOnClickListener(View.OnClickListener listener) {

        if (rightView != null) {
            rightView.setOnClickListener(listener);
        }
    }

    public SwitcherSide getActiveSide() {
        return mActiveSide;
    }
}
