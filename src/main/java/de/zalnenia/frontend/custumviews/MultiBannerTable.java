/*
 * Stacks banners vertically and keeps its own list of them in insertion order alongside the child
 * views. Every addBanner overload puts the banner into the list first and then adds it as a child
 * at the same position, logging a failure of addView instead of propagating it. deleteAllBanners
 * empties both. The Banner and MultipleChoiceBanner overloads are chosen by the argument's static
 * type and differ from the ParentBanner ones only in logging.
 */
package de.zalnenia.frontend.custumviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.ArrayList;

import timber.log.Timber;

public class MultiBannerTable extends LinearLayout
{

	/**
	 * Counted by getBannerCount; an entry stays here even when its addView call threw.
	 */
	private final ArrayList<ParentBanner> bannerList = new ArrayList<>();

	public MultiBannerTable(Context con, AttributeSet attr)
	{
		super(con, attr);
		this.setOrientation(VERTICAL);
	}

	public void addBanner(final ParentBanner banner, int index)
	{
		// An index past the end is clamped to an append, so index 7 with 3 banners inserts at
		// position 3, in both the list and the views.
		if(index > bannerList.size())
			index = bannerList.size();

		bannerList.add(index, banner);
		try
		{
			Timber.d("attempting to add banner...");
			this.addView(banner, index);
		} catch(Exception e)
		{
			Timber.e("adding banner failed: %s", e.toString());
			Timber.w(e);
		}
	}

	public void addBanner(final ParentBanner banner)
	{
		bannerList.add(banner);
		try
		{
			Timber.tag("BANNER").d("attempting to add banner...");
			this.addView(banner);
		} catch(Exception e)
		{
			Timber.tag("BANNER").d("adding banner failed: %s", e.toString());
			Timber.w(e);
		}
	}

	public void addBanner(final Banner banner)
	{
		bannerList.add(banner);
		try
		{
			Timber.tag("BANNER").d("attempting to add banner...");
			this.addView(banner);
		} catch(Exception e)
		{
			Timber.tag("BANNER").d("adding banner failed: %s", e.toString());
			Timber.w(e);
		}
	}

	public void addBanner(final MultipleChoiceBanner banner)
	{
		bannerList.add(banner);
		try
		{
			Timber.d("attempting to add single choice banner...");
			this.addView(banner);
		} catch(Exception e)
		{
			Timber.e("adding banner failed: %s", e.toString());
			Timber.w(e);
		}
	}

	public void addBanner(final Banner banner, int index)
	{
		if(index > bannerList.size())
			index = bannerList.size();

		bannerList.add(index, banner);
		try
		{
			Timber.d("attempting to add banner...");
			this.addView(banner, index);
		} catch(Exception e)
		{
			Timber.e("adding banner failed: %s", e.toString());
			Timber.w(e);
		}
	}

	public void addBanner(final MultipleChoiceBanner banner, int index)
	{
		if(index > bannerList.size())
			index = bannerList.size();

		bannerList.add(index, banner);
		try
		{
			Timber.d("attempting to add banner...");
			this.addView(banner, index);
		} catch(Exception e)
		{
			Timber.e("adding banner failed: %s", e.toString());
			Timber.e(e);
		}
	}

	public void deleteAllBanners()
	{
		bannerList.clear();
		this.removeAllViews();
	}

	public int getBannerCount()
	{
		return bannerList.size();
	}
}
