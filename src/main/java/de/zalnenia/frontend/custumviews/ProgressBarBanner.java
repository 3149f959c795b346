/*
 * A banner with a header, an icon and a slider that accepts progress from 0 to 100. It can switch
 * between an enabled and a disabled look. Disabling greys the background and slider, blocks
 * dragging, and turns a click on the banner into a 2500 ms notification with the given title, info
 * and icon. setEnabled undoes all of that and clears the click listener. isDisabled makes
 * setEnabled a no-op unless the banner was disabled before.
 */
package de.zalnenia.frontend.custumviews;

import android.content.Context;
import android.graphics.PorterDuff;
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

public class ProgressBarBanner extends ParentBanner
{
	private final SeekBar slider;
	/**
	 * Stays -1 until the constructor stores the icon; hasImageResource compares against it.
	 */
	private int mImgResID = -1;
	private boolean isDisabled = false;
	/**
	 * Holds the last listener attached, set only outside Espresso tests.
	 */
	SeekBar.OnSeekBarChangeListener
			enabledSeekBarListener = null;

	public ProgressBarBanner(final Context context, final String title, int iconResource)
	{
		super(context);
		LayoutInflater.from(context).inflate(R.layout.progress_bar_banner, this, true);
		TextView headerText = findViewById(R.id.header_text);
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
	}

	/**
	 * No-argument variant, separate from View.setEnabled(boolean). It does nothing unless the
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
		// Values outside 0–100 are ignored rather than clamped, e.g. 150 leaves the slider
		// unchanged.
		if (progress < 0 || progress > 100)
		{
			return;
		}
		slider.setProgress(progress);
	}
}
