/*
 * A banner built on the white_bar_progress layout whose progress bar also sets the banner's
 * description to a percentage, e.g. 42 shows "42%". setProgress ignores calls when the bar is
 * missing or the value is unchanged, so the text is not reformatted needlessly.
 */
package de.zalnenia.frontend.custumviews;

import android.content.Context;
import android.widget.ProgressBar;

import de.zalnenia.R;

public class ProgressBanner extends Banner 
{
	private final ProgressBar mBar;

    public ProgressBanner(Context context)
	{
		super(context, R.layout.white_bar_progress);
        mBar = findViewById(R.id.progressBar2);
    }
	public ProgressBanner(Context context, String desc, int imgRsc)
	{
		super(context, desc, imgRsc, R.layout.white_bar_progress);
		mBar = findViewById(R.id.progressBar2);
	}


	public void setProgress(int progress)
	{
		if(mBar==null)
		{
			return;
		}
		if(mBar.getProgress()==progress)
		{
			return;
		}
		mBar.setProgress(progress);
		setDescText(String.format("%d%%",progress));

	}

	public void setMax(int max)
	{
		mBar.setMax(max);
	}

	public int getMax()
	{
		return mBar.getMax();
	}

	public int getProgress()
	{
		return mBar.getProgress();
	}


}
