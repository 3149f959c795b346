/*
 * Manages a MultiBannerTable of ParentBanner views in the setting_main_not_connecting layout and
 * accepts banners before and after its view exists. Banners added without a view are queued in
 * bannerList, and onCreateView replays them into the new table and into tableBannerList. With a
 * live view, banners go straight into the table, optionally at an index, and are tracked in
 * tableBannerList. removeBanner takes a banner out of both lists and rebuilds the table from the
 * tracked ones.
 */
package de.zalnenia.frontend.activities.settings;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import de.zalnenia.R;
import de.zalnenia.frontend.custumviews.MultiBannerTable;
import de.zalnenia.frontend.custumviews.ParentBanner;

import java.util.ArrayList;

import timber.log.Timber;

public class SettingsBannerHolderFragmentNotConnecting extends Fragment {

    /**
     * A non-null value marks a live view and decides whether additions go to the table or to the
     * queue. Nothing in this class sets it back to null.
     */
    private ViewGroup rootView;

    /**
     * Banners added while no view existed. Only removeBanner takes entries out, so each
     * onCreateView replays all the rest.
     */
    private final ArrayList<ParentBanner> bannerList = new ArrayList<>();

    /**
     * Banners currently shown in the table of the live view, in table order.
     */
    private final ArrayList<ParentBanner> tableBannerList = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.setting_main_not_connecting, container, false);
        MultiBannerTable multiBannerTable = rootView.findViewById(R.id.multiBannerTable1);
        // tableBannerList starts from the queued banners, matching the table just filled from
        // them.
        tableBannerList.clear();
        tableBannerList.addAll(bannerList);
        for (int i = 0; i < bannerList.size(); i++) {
            multiBannerTable.addBanner(bannerList.get(i));
        }
        init();
        return rootView;
    }

    public void setHost1() {
        init();
    }


    public void initialize(final Context mContext) {

    }


    /**
     * Clears the table and its tracking list but keeps bannerList, so queued banners come back on
     * the next onCreateView.
     */
    public void removeBanners() {
        if (rootView == null) {
            return;
        }
        MultiBannerTable multiBannerTable = rootView.findViewById(R.id.multiBannerTable1);
        multiBannerTable.deleteAllBanners();
        tableBannerList.clear();
    }

    /**
     * With no view yet, the banner is queued in bannerList for onCreateView to replay.
     */
    public void addSettingBanner(ParentBanner mDependenciesBanner) {

        if (rootView != null) {
            Timber.tag("BANNER").d("adding setting banner...");
            MultiBannerTable multiBannerTable = rootView.findViewById(R.id.multiBannerTable1);
            multiBannerTable.addBanner(mDependenciesBanner);
            tableBannerList.add(mDependenciesBanner);
        } else {
            Timber.tag("BANNER").d("root view is null!");
            bannerList.add(mDependenciesBanner);
        }
    }

    public void addSettingBanner(ParentBanner mDependenciesBanner, int index) {

        if (rootView != null) {
            Timber.tag("BANNER").d("adding setting banner...");
            MultiBannerTable multiBannerTable = rootView.findViewById(R.id.multiBannerTable1);
            multiBannerTable.addBanner(mDependenciesBanner, index);
            // An index outside 0..size is appended at the end of tableBannerList. For example,
            // index -1 with 2 tracked banners goes to position 2, while the table gets the raw
            // index.
            tableBannerList.add(index >= 0 && index <= tableBannerList.size() ? index : tableBannerList.size(), mDependenciesBanner);
        } else {
            Timber.tag("BANNER").d("root view is null!");
            bannerList.add(mDependenciesBanner);
        }
    }

    /**
     * Removing from the list first stops the banner from being replayed. The table is then rebuilt
     * from the banners it currently shows, without this one.
     */
    public void removeBanner(ParentBanner mDependenciesBanner) {

        if (bannerList != null) {
            Timber.d("size before: %d", bannerList.size());
        }

        bannerList.remove(mDependenciesBanner);
        if (rootView == null) {
            return;
        }
        tableBannerList.remove(mDependenciesBanner);
        MultiBannerTable multiBannerTable = rootView.findViewById(R.id.multiBannerTable1);
        multiBannerTable.deleteAllBanners();
        Timber.d("size after: %d", bannerList.size());
        for (int i = 0; i < tableBannerList.size(); i++) {
            multiBannerTable.addBanner(tableBannerList.get(i));
        }
        // Asks the rebuilt table to redraw.
        multiBannerTable.invalidate();
    }

    private void init() {

    }

}
