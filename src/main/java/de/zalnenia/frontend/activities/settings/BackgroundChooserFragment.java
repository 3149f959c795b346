/*
 * Shows a grid of background thumbnails and applies the one the user taps. onCreateView decodes
 * each small resource into a Bitmap, hands the list to BackgroundChooserAdapter, and marks the
 * choice stored in ChooseBackgroundStorage as selected. A tap passes the grid position to
 * ErgoApplication.setBackgroundResources as the index into all three resource arrays. If a
 * settings activity was registered through setMainSettingsActivity, the tap also asks it to update
 * its background. The three arrays must therefore keep the same picture at the same index.
 */
package de.zalnenia.frontend.activities.settings;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import de.zalnenia.ErgoApplication;
import de.zalnenia.R;
import de.zalnenia.backend.logging.EventLogger;
import de.zalnenia.backend.persistence.ChooseBackgroundStorage;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import timber.log.Timber;

/**
 * Provides ui elements for a Fragment that displays multiple background pictures to select from.
 */
public class BackgroundChooserFragment extends Fragment {
   private GridView imageGrid;
   /**
    * Held weakly so the fragment does not keep the activity alive; it is null until
    * setMainSettingsActivity is called, and until then taps skip the activity update.
    */
   private WeakReference<MainSettingsActivity> mainSettingsActivity;
   private View view;
   private BitmapDrawable backgroundImage;
   private RelativeLayout background;
   private ArrayList<Bitmap> bitmapList;
   private ArrayList<Bitmap> bitmapBlurredList;
   /**
    * Grid index currently marked as selected; -1 means no stored choice was matched.
    */
   private int selectedPosition = -1;
   /**
    * Thumbnail used to find the fallback index when the stored choice matches no index.
    */
   private final int backupBackgroundResource = R.drawable.background_blue_small;

   /**
    * Full-size background resources
    */
   public final static int[] BACKGROUND_RES = {R.drawable.background_blue, R.drawable.background_aurora,
         R.drawable.background_balloon, R.drawable.background_clouds, R.drawable.background_dusk,
         R.drawable.background_landing_bridge, R.drawable.background_lighthouse, R.drawable.background_mountains,
         R.drawable.background_plank, R.drawable.background_rocky_beach, R.drawable.background_sunrise,
         R.drawable.background_water};
   /**
    * Blurred variants, aligned index by index with BACKGROUND_RES.
    */
   public final static int[] BACKGROUND_RES_BLURRED = {R.drawable.background_blue_gauss2, R.drawable.background_aurora_blur,
         R.drawable.background_balloon_blur, R.drawable.background_clouds_blur, R.drawable.background_dusk_blur,
         R.drawable.background_landing_bridge_blur, R.drawable.background_lighthouse_blur, R.drawable.background_mountains_blur,
         R.drawable.background_plank_blur, R.drawable.background_rocky_beach_blur, R.drawable.background_sunrise_blur,
         R.drawable.background_water_blur};

   /**
    * Thumbnails decoded for the grid, aligned with the other two arrays; all three hold 12
    * entries.
    */
   public final static int[] BACKGROUND_RES_SMALL = {R.drawable.background_blue_small, R.drawable.background_aurora_small,
         R.drawable.background_balloon_small, R.drawable.background_clouds_small, R.drawable.background_dusk_small,
         R.drawable.background_landing_bridge_small, R.drawable.background_lighthouse_small, R.drawable.background_mountains_small,
         R.drawable.background_plank_small, R.drawable.background_rocky_beach_small, R.drawable.background_sunrise_small,
         R.drawable.background_water_small};

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      view = inflater.inflate(R.layout.background_chooser, container, false);
      imageGrid = (GridView) view.findViewById(R.id.gridview);

      // need to load the bitmap (small size) from the resources
      bitmapList = new ArrayList<>();
      // One try block covers the whole loop, so a failing decode ends it. The grid then shows only
      // the bitmaps decoded so far, since the adapter counts list entries.
      try {
         for (int i = 0; i < BACKGROUND_RES_SMALL.length; i++) {
            Bitmap pic = BitmapFactory.decodeResource(ErgoApplication.getCurrentActivity().getResources(),
                  BACKGROUND_RES_SMALL[i]);
            bitmapList.add(pic);
         }
      } catch (Exception e) {
         Timber.e(e);
      }

      // The adapter casts this context to Activity to inflate its items, so it must be an
      // Activity.
      final BackgroundChooserAdapter adapter = new BackgroundChooserAdapter(ErgoApplication.getCurrentActivity(), bitmapList);
      imageGrid.setAdapter(adapter);

      imageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
         @Override
         public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // Repeat taps on the marked item skip the redraw but still apply the background below.
            if (position != selectedPosition) {
               //revert old selection, select new selection
               adapter.getView(selectedPosition, null, null).setBackgroundResource(0);
               selectedPosition = position;
               // The adapter paints the selected item white, and notifyDataSetChanged redraws the
               // grid with the new highlight.
               adapter.setSelectedPosition(position);
               adapter.notifyDataSetChanged();
            }
            // The same position is passed for each size, which relies on the three arrays being
            // aligned.
            ErgoApplication.setBackgroundResources(position, position, position);
            if (mainSettingsActivity != null && mainSettingsActivity.get() != null) {
               mainSettingsActivity.get().updateBackground();
            }
         }
      });

      //set the position if a background was chosen
      int smallRes = ChooseBackgroundStorage.getBackgroundSmallResourcesID();
      // The default fallback is the first thumbnail.
      int backupIndex = 0;

      for (int i = 0; i < BACKGROUND_RES_SMALL.length; i++) {
         // The stored value is compared with the index i, not with a resource id, so a value
         // outside 0 to 11 leaves selectedPosition at -1.
         if (i == smallRes) {
            selectedPosition = i;
         } else if (BACKGROUND_RES_SMALL[i] == backupBackgroundResource) {
            backupIndex = i;
         }
      }
      //In case no background was chosen, set the first element as chosen
      if (selectedPosition != -1) {
         adapter.setSelectedPosition(selectedPosition);
      } else {
         adapter.setSelectedPosition(backupIndex);
      }

      // Redraws the grid so the initial highlight shows.
      adapter.notifyDataSetChanged();
      return view;
   }


   /**
    * Used to set the settings Activity
    *
    * @param msa the settings activity to set
    */
   public void setMainSettingsActivity(MainSettingsActivity msa) {
      // Call this before items are tapped so the activity's background updates with each choice.
      mainSettingsActivity = new WeakReference<>(msa);
   }

   @Override
   public void onResume() {
      super.onResume();
      // Reports this screen to EventLogger each time the fragment resumes.
      EventLogger.setCurrentScreen(getActivity(), "BackgroundChooserFragment", null);
   }

   @Override
   public View getView() {
      // Returns the stored root, which is non-null once onCreateView has run.
      return view;
   }

   public void setBackground(BitmapDrawable drawable) {
      backgroundImage = drawable;
   }
}
