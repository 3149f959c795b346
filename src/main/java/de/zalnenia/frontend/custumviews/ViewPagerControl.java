/*
 * Builds a control for choosing a view pager page: each added button puts a labeled icon into a
 * full-size row and a matching circle into a compact row, and a click sends that button's index to
 * the registered ViewPagerCallback. Buttons are numbered in the order they are added, so the index
 * sent by a click, the child position in both rows and the number given to setActiveButton all
 * line up. setActiveButton highlights one button and fills its circle. toggleSize swaps which row
 * is visible and animates the control's bottom margin, tracking a BIG or SMALL state.
 */
package de.zalnenia.frontend.custumviews;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.core.content.res.ResourcesCompat;

import de.zalnenia.R;
import de.zalnenia.frontend.ErgoOnClickListener;

import timber.log.Timber;

public class ViewPagerControl extends RelativeLayout {

	/**
	 * The two rows always hold the same number of children, one per added button and in the same
	 * order, which setActiveButton relies on when it indexes both with one position.
	 */
	private final LinearLayout bigLayout;
	private final LinearLayout smallLayout;
	private final Context context;
	private final int buttonCount = 4; // not used
	private final int buttonCountTrend = 3;
	/**
	 * Next index to hand out; it is incremented at the end of each add method, so the first button
	 * gets 0.
	 */
	private int buttonNumber = 0;

	private ViewPagerControlSize viewPagerControlSize = ViewPagerControlSize.BIG;

	/**
	 * Must be set through setCallback before any button is clicked, because the click listeners
	 * call it without a null check.
	 */
	private ViewPagerCallback rowing;

	public ViewPagerControl(Context con, AttributeSet attrs) {
		super(con, attrs);
		this.context = con;

		// Both rows are built from the same XML attributes as this control; the small row starts
		// hidden to match the initial BIG state.
		bigLayout = new LinearLayout(con, attrs);
		smallLayout = new LinearLayout(con, attrs);
		smallLayout.setVisibility(View.GONE);

		LinearLayout.LayoutParams rlParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		bigLayout.setLayoutParams(rlParams);
		bigLayout.setBackgroundResource(R.drawable.grey_opacity_box_rounded);
		// With a weight sum of 1, the 0.25 weight from addButton lets four buttons fill the row,
		// and the 0.33333333 weight from addButtonTrendGraph lets three fill it.
		bigLayout.setWeightSum(1F);
		this.addView(bigLayout);
		this.addView(smallLayout);

	}

	public void addButton(String title, @DrawableRes int icon) {
		LinearLayout relBtn = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.rowing_viewpager_control_button, null);

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT,
				0.25f
		);
		relBtn.setLayoutParams(lp);

		TextView textView = relBtn.findViewById(R.id.viewpager_control_button_text);
		textView.setText(title);

		ImageView imageView = relBtn.findViewById(R.id.viewpager_control_button_image);
		Drawable drawable = ResourcesCompat.getDrawable(this.getResources(), icon, null);
		imageView.setImageDrawable(drawable);

		// Captured as a final copy so each listener reports the index this button had when it was
		// added, not the counter's later value.
		final int thisButtonNumber = buttonNumber;

		relBtn.setOnClickListener(new ErgoOnClickListener() {
			@Override
			public void onClickEvent(View btn) {
				Timber.i("settingButton Nr. %d", thisButtonNumber);
				ViewPagerControl.this.rowing.setActiveViewpager(thisButtonNumber);
			}
		});
		bigLayout.addView(relBtn);

		ImageView imageViewSmall = new ImageView(context);
		Drawable circleDrawable = ResourcesCompat.getDrawable(this.getResources(), R.drawable.white_circle, null);
		imageViewSmall.setImageDrawable(circleDrawable);
		smallLayout.addView(imageViewSmall);

		buttonNumber++;
	}

	/**
	 * Same as addButton apart from the one-third weight and MATCH_PARENT size; both methods share
	 * the counter, so mixing them keeps the indices continuous.
	 */
	public void addButtonTrendGraph(String title, @DrawableRes int icon) {
		LinearLayout relBtn = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.rowing_viewpager_control_button, null);

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT,
				0.33333333f
		);
		relBtn.setLayoutParams(lp);

		TextView textView = relBtn.findViewById(R.id.viewpager_control_button_text);
		textView.setText(title);

		ImageView imageView = relBtn.findViewById(R.id.viewpager_control_button_image);
		Drawable drawable = ResourcesCompat.getDrawable(this.getResources(), icon, null);
		imageView.setImageDrawable(drawable);

		final int thisButtonNumber = buttonNumber;

		relBtn.setOnClickListener(new ErgoOnClickListener() {
			@Override
			public void onClickEvent(View btn) {
				Timber.i("settingButton Nr. %d", thisButtonNumber);
				ViewPagerControl.this.rowing.setActiveViewpager(thisButtonNumber);
			}
		});
		bigLayout.addView(relBtn);

		ImageView imageViewSmall = new ImageView(context);
		Drawable circleDrawable = ResourcesCompat.getDrawable(this.getResources(), R.drawable.white_circle, null);
		imageViewSmall.setImageDrawable(circleDrawable);
		smallLayout.addView(imageViewSmall);

		buttonNumber++;
	}

	public void setActiveButton(int buttonNumber) {
		Timber.i("setActiveButton: %d", buttonNumber);
		final int bigLAyoutChildren = bigLayout.getChildCount();
		// Example: with three buttons and buttonNumber 1, child 1 gets the highlight background
		// and a filled circle while children 0 and 2 are reset; a number outside 0 to count-1
		// resets all of them.
		for (int i = 0; i < bigLAyoutChildren; i++) {
			if (i == buttonNumber) {
				bigLayout.getChildAt(i).setBackground(ResourcesCompat.getDrawable(this.getResources(), R.drawable.white_opacity_box_rounded, null));

				// The compact row holds only the ImageViews created by the add methods, so this
				// cast holds.
				ImageView iv = (ImageView) smallLayout.getChildAt(i);
				Drawable filledCircleDrawable = ResourcesCompat.getDrawable(this.getResources(), R.drawable.white_circle_filled, null);
				iv.setImageDrawable(filledCircleDrawable);
			} else {
				bigLayout.getChildAt(i).setBackground(null);

				ImageView iv = (ImageView) smallLayout.getChildAt(i);
				Drawable circleDrawable = ResourcesCompat.getDrawable(this.getResources(), R.drawable.white_circle, null);
				iv.setImageDrawable(circleDrawable);

			}
		}
	}

	public void decrease() {
		bigLayout.setVisibility(View.GONE);
		smallLayout.setVisibility(View.VISIBLE);
		// Animates the bottom margin from 0 to -48 pixels over 250 ms; the cast on each frame
		// requires the parent to give this view RelativeLayout params.
		ValueAnimator anim = ValueAnimator.ofInt(0, -48);
		anim.setDuration(250);
		final RelativeLayout control = this;
		anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator valueAnimator) {
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) control.getLayoutParams();
				// ofInt yields Integer values, so parsing their string form gives the current
				// margin.
				params.setMargins(0, 0, 0, Integer.parseInt(valueAnimator.getAnimatedValue().toString()));
				control.setLayoutParams(params);
			}
		});
		anim.start();
	}

	public void increase() {
		bigLayout.setVisibility(View.VISIBLE);
		smallLayout.setVisibility(View.GONE);
		// Runs from -48 up to 5, so the control ends 5 pixels above the margin of 0 that decrease
		// starts from.
		ValueAnimator anim = ValueAnimator.ofInt(-48, 5);
		anim.setDuration(250);
		final RelativeLayout control = this;
		anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator valueAnimator) {
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) control.getLayoutParams();
				params.setMargins(0, 0, 0, Integer.parseInt(valueAnimator.getAnimatedValue().toString()));
				control.setLayoutParams(params);
			}
		});
		anim.start();
	}

	public void toggleSize() {
		// The state flips right after the animation starts, so a second toggle within 250 ms
		// starts the opposite animation while the first is still running.
		if (viewPagerControlSize == ViewPagerControlSize.BIG) {
			decrease();
			viewPagerControlSize = ViewPagerControlSize.SMALL;
		} else {
			increase();
			viewPagerControlSize = ViewPagerControlSize.BIG;
		}
	}

	private enum ViewPagerControlSize {
		BIG, SMALL
	}

	public void setCallback(ViewPagerCallback activity) {
		this.rowing = activity;
	}

	public interface ViewPagerCallback {
		void setActiveViewpager(int buttonNumber);
	}

}
