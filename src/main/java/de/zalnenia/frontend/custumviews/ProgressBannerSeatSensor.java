/*
 * A banner with a header, description, icon and a seat slider limited to 0–60. It toggles between
 * an enabled and a disabled look. Disabling greys the background and slider, blocks dragging, and
 * makes a click on the banner show a notification with the given title, info and icon for 2500 ms.
 * setEnabled reverses all of this and removes the click listener. Because of isDisabled,
 * setEnabled does nothing unless the banner was disabled first, so a fresh banner keeps its
 * layout's own look.
 */
package de.zalnenia.frontend.custumviews;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import de.zalnenia.ErgoApplication;
import de.zalnenia.R;
import de.zalnenia.frontend.ErgoOnClickListener;

import timber.log.Timber;

public class ProgressBannerSeatSensor extends ParentBanner
{
	private final SeekBar slider;
	/**
	 * Stays -1 until the constructor stores the icon; hasImageResource compares against it.
	 */
	private int mImgResID = -1;
	private boolean isDisabled = false;
	/**
	 * Remembers the last listener attached; it is only assigned when not running under Espresso.
	 */
	SeekBar.OnSeekBarChangeListener
			enabledSeekBarListener = null;

	public ProgressBannerSeatSensor(final Context context, final String title, int iconResource, final String desc)
	{
		super(context);
		LayoutInflater.from(context).inflate(R.layout.progress_bar_banner_seat_sensor, this, true);
		TextView headerText = findViewById(R.id.header_text);
		TextView mDescription = findViewById(R.id.description);

		if (mDescription != null)
		{
			mDescription.setText(desc);
		}
		if (headerText != null)
		{
			headerText.setText(title);
		}

		ImageView mPicture = findViewById(R.id.icon_view);
		if (mPicture != null)
		{
			mPicture.setImageResource(iconResource);
		}
		mImgResID = iconResource;
		slider = findViewById(R.id.slider);
		// setMin exists only from API 26. On older devices the minimum stays at the SeekBar
		// default of 0.
		if (Build.VERSION.SDK_INT >= 26)
		{
			slider.setMin(0);
		}
		slider.setMax(60);
	}

	/**
	 * No-argument variant, separate from View.setEnabled(boolean). It returns early unless the
	 * banner is currently disabled.
	 */
	public void setEnabled()
	{
		if (!isDisabled)
		{
			return;
		}
		isDisabled = false;
		RelativeLayout background = findViewById(R.id.banner_background);
		background.setBackgroundResource(R.drawable.white_opacity_box_rounded);
		slider.getProgressDrawable().setColorFilter(getResources().getColor(R.color.augletics_primary), PorterDuff.Mode.SRC_ATOP);
		slider.getThumb().setColorFilter(getResources().getColor(R.color.augletics_primary), PorterDuff.Mode.SRC_ATOP);
		slider.setEnabled(true);
		setOnClickListener(null);

	}


	public void setDisabledWithMessage(final String title, final String info, final int iconResource)
	{
		TextView numberText = findViewById(R.id.notification_number);
		isDisabled = true;
		RelativeLayout background = findViewById(R.id.banner_background);
		background.setBackgroundResource(R.drawable.dark_grey_opacity_box_rounded);
		slider.getProgressDrawable().setColorFilter(getResources().getColor(R.color.augletics_secondary), PorterDuff.Mode.SRC_ATOP);
		slider.getThumb().setColorFilter(getResources().getColor(R.color.augletics_secondary), PorterDuff.Mode.SRC_ATOP);
		slider.setEnabled(false);
		// Uses the application context, so the notification does not depend on this view's
		// context.
		setOnClickListener(new ErgoOnClickListener("progress-banner-disabled-nf")
		{

			@Override
			public void onClickEvent(View view)
			{
				Timber.d("disabled banner clicked!");
				SettingsNotification.makeText(ErgoApplication.getInstance().getApplicationContext(),
						title, info,
						iconResource, 2500L, false);
			}
		});
	}



	public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener onSeekBarChangeListener)
	{
		// Under an Espresso test no listener is attached, so slider moves fire no callbacks.
		if (!ErgoApplication.isEspressoTest() && slider != null)
		{
			slider.setOnSeekBarChangeListener(onSeekBarChangeListener);
			enabledSeekBarListener = onSeekBarChangeListener;
		}
	}

	@Override
	public boolean hasImageResource(int rID)
	{
		if (rID == mImgResID)
		{
			return true;
		}
		Timber.d("This bubble has not this image");
		return false;
	}

	public void setProgress(int progress)
	{
		if (slider == null)
		{
			return;
		}
		// Out-of-range values are dropped, not clamped, so 61 leaves the slider where it was.
		if (progress < 0 || progress > 60)
		{
			return;
		}
		slider.setProgress(progress);
	}
}
