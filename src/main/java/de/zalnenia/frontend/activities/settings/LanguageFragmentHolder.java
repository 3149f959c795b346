package de.zalnenia.frontend.activities.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import de.zalnenia.R;
import de.zalnenia.frontend.custumviews.Banner;
import de.zalnenia.frontend.custumviews.MultiBannerTable;

import java.util.ArrayList;

/**
 * Page that lists the language banners. Banners added before onCreateView are buffered and
 * attached once the table exists.
 */
public class LanguageFragmentHolder extends Fragment {

	/** Global reference to our BubbleTable. */
	private MultiBannerTable bannerTable;
	/** Banners added to this page, replayed whenever the view is created. */
	private final ArrayList<Banner> bannerList = new ArrayList<Banner>();
	/** Root view of this fragment. */
	private ViewGroup rootView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = (ViewGroup) inflater.inflate(R.layout.language_frag1, container, false);
		bannerTable = (MultiBannerTable) rootView.findViewById(R.id.multiLineBubbleTable1);
		// Replays the buffered banners in the order they were added. The buffer is kept, so a
		// recreated view gets them again.
		for (int i = 0; i < bannerList.size(); i++) {
			bannerTable.addBanner(bannerList.get(i));
		}
		init();
		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Frees the banners from the old table, so the next view can take them again.
		if (bannerTable != null) {
			bannerTable.deleteAllBanners();
		}
		rootView = null;
		bannerTable = null;
	}

	/** Initialization of the content // child-controller. */
	private void init() {

	}

	/**
	 * Attaches the banner directly once the view exists. It is always buffered so that
	 * onCreateView can replay it.
	 */
	public void addLanguageBanner(Banner banner) {
		bannerList.add(banner);
		if (rootView != null && bannerTable != null) {
			bannerTable.addBanner(banner);
		}
	}

}
