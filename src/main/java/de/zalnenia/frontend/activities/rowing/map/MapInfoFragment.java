/*
 * Fragment for the map panel under the rowing screen. It shows a city button that opens map
 * settings through the weakly held Rowing activity and a live user count read from a per-city
 * Firebase realtime database node. It also shows a no-connection notice, which a handler loop
 * re-checks every 15 seconds while resumed, and a login hint that fades out 10 seconds after being
 * shown. In debug mode it adds a RecyclerView backed by MapInfoDebugAdapter. View fields are valid
 * only between onCreateView and onDestroyView, so every public entry point null-checks them and
 * quietly does nothing outside that window.
 */
package de.zalnenia.frontend.activities.rowing.map;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import de.zalnenia.ErgoApplication;
import de.zalnenia.GlideApp;
import de.zalnenia.R;
import de.zalnenia.backend.server.RealtimeDatabase;
import de.zalnenia.backend.server.RemoteConfigManager;
import de.zalnenia.frontend.ErgoOnClickListener;
import de.zalnenia.frontend.activities.rowing.Rowing;
import de.zalnenia.frontend.activities.rowing.map.core.MapPreferences;

import java.lang.ref.WeakReference;

import timber.log.Timber;

public class MapInfoFragment extends Fragment {
    /**
     * Read only in onCreateView, so changing it affects the next view that is created, not the
     * current one.
     */
    public static boolean shallShowDebugOptions;
    /**
     * Posted on otherNamesMessage to start the hint's fade; onResume reposts it, and onPause
     * removes it.
     */
    private NameUpdater mOtherNameUpdater; // runnable
    /**
     * Posted by NameUpdater to set the hint to GONE once its fade has run.
     */
    private VisibilityChanger mOtherNamesMessageVisibiltyChanger;

    private TextView mapUserCount;
    private DatabaseReference databaseRef;
    private ValueEventListener valueEventListener;

    private ViewGroup rootView;
    private LinearLayout mapButton;
    private ImageView mapButtonIcon;
    private TextView mapButtonText;
    private TextView noConnectionText;
    private RecyclerView debugView;
    private MapInfoDebugAdapter mapInfoAdapter;
    /**
     * Weak so the fragment never keeps the activity alive; the map button and updateCityCount do
     * nothing while it is null or collected.
     */
    private WeakReference<Rowing> rowing;
    private Handler mUIHandler;

    private static final long LOGIN_MESSAGE_DELAY_MILLIS = 10000;
    private LinearLayout otherNamesMessage;
    /**
     * Holds one view handed to addView before the layout exists, so a later call overwrites an
     * earlier pending one; onCreateView attaches it.
     */
    private View view;
    private RelativeLayout relativeLayout;
    /**
     * The last count shown; 0 means the count view is hidden.
     */
    int currentUserCount = 0;

    public MapInfoFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        Timber.w("Creating MapInfo Fragment!");

        // The debug layout must contain the debug recycler and user text views that the debug
        // block below looks up.
        if(shallShowDebugOptions) {
            rootView = (ViewGroup) inflater.inflate(R.layout.map_info__debug_fragment, container, false);
        } else {
            rootView = (ViewGroup) inflater.inflate(R.layout.map_info_fragment, container, false);
        }

        // A recreated view takes the activity again once its map is up, as setRowing gave it.
        if (getActivity() instanceof Rowing && ((Rowing) getActivity()).mapFeature != null) {
            setRowing((Rowing) getActivity());
        }

        relativeLayout = rootView.findViewById(R.id.rowing_bottom_linear_layout);
        if(view != null){
            // addView throws if the view already has a parent, for example after a view was
            // recreated, so the failure is logged instead of crashing.
            try {
                relativeLayout.addView(view);
            } catch (Exception e) {
                Timber.w(e, "Error:");
            }
        }


        mapButton = rootView.findViewById(R.id.map_settings_btn);
        mapButton.setOnClickListener(new ErgoOnClickListener("map-button") {
            @Override
            public void onClickEvent(View v) {
                // rowing is null until setRowing runs and again after onDestroyView.
                if (rowing == null) {
                    Timber.w("map-button clicked after rowing ref cleared");
                    return;
                }
                Rowing row = rowing.get();
                if (row != null) {
                    row.openMapSettings();
                }
            }
        });

        mapButtonIcon = mapButton.findViewById(R.id.map_settings_icon);
        mapButtonText = mapButton.findViewById(R.id.map_settings_text);
        mapUserCount = rootView.findViewById(R.id.map_info_user_count);


        otherNamesMessage = rootView.findViewById(R.id.login_info_mess);
        mOtherNamesMessageVisibiltyChanger = new VisibilityChanger(otherNamesMessage);
        mOtherNameUpdater = new NameUpdater(this);

        // When map sharing is on and isUser() is false, the hint is shown at once and the fade is
        // scheduled 10 seconds later.
        if (MapPreferences.isMapSharingEnabled() && !ErgoApplication.getUserManager().isUser()) {
            if (otherNamesMessage != null) {
                otherNamesMessage.setVisibility(View.VISIBLE);
                otherNamesMessage.postDelayed(mOtherNameUpdater, LOGIN_MESSAGE_DELAY_MILLIS);
            }
        }

        noConnectionText = rootView.findViewById(R.id.no_connection_info);
        // Offline, the map button and hint are hidden and the notice is shown;
        // NoNetworkTextViewUpdater later toggles only the notice.
        if (!ErgoApplication.hasInternetConnection()) {
            hideMapButton();
            showNoConnectionInfo();
            if (otherNamesMessage != null) otherNamesMessage.setVisibility(View.GONE);
        }

        if(shallShowDebugOptions) {
            RecyclerView debugView = rootView.findViewById(R.id.debug_recyclerView);
            this.debugView = debugView;

            if (MapPreferences.isMapDebuggerEnabled()) {
                debugView.setVisibility(View.VISIBLE);
            }
            if (debugView != null) {
                // Enabled right away, so debug rows pushed through getDebugAdapter are drawn as
                // they arrive.
                mapInfoAdapter = new MapInfoDebugAdapter();
                mapInfoAdapter.enable();
                debugView.setHasFixedSize(true);
                LinearLayoutManager llm = new LinearLayoutManager(rootView.getContext());
                debugView.setLayoutManager(llm);
                debugView.setAdapter(mapInfoAdapter);
                TextView user = rootView.findViewById(R.id.debug_user);
                // The label stays empty when there is no user manager or the display name is null
                // or empty.
                user.setText(ErgoApplication.getUserManager() == null || ErgoApplication.getUserManager().getDisplayName() == null || ErgoApplication.getUserManager()
                                                                                                                                                  .getDisplayName()
                                                                                                                                                  .equals("")
                             ? ""
                             : "Logged in as " + ErgoApplication.getUserManager().getDisplayName());
            }

        }

        // Runs last, because bindCityToViews needs the button views found above.
        updateCity();

        return rootView;
    }

    public void setRowing(Rowing rowing) {
        this.rowing = new WeakReference<>(rowing);
    }


    /**
     * Binds the city stored in MapPreferences, or does nothing before the views are inflated.
     */
    public void updateCity() {
        if (mapButton == null || mapButtonText == null || mapButtonIcon == null) {
            Timber.d("mapButton not yet inflated, skipping city bind");
            return;
        }

        bindCityToViews(MapPreferences.getCity());
    }

    /**
     * Only the four labels below change the views. A Java switch on a null String throws, so city
     * must not be null, and any other value only logs an error. For "Event", the label comes from
     * remote config and keeps its old text if that name is empty, while the icon is always loaded
     * from the remote config image URI through Glide.
     */
    private void bindCityToViews(String city) {
        switch (city) {
            case "London":
                mapButtonText.setText("London");
                mapButtonIcon.setImageResource(R.drawable.icon_london);
                break;
            case "Paris":
                mapButtonText.setText("Paris");
                mapButtonIcon.setImageResource(R.drawable.icon_paris);
                break;
            case "Berlin":
                mapButtonText.setText("Berlin");
                mapButtonIcon.setImageResource(R.drawable.icon_berlin);
                break;
            case "Event":
                String eventCityName = RemoteConfigManager.getInstance().getEventCityName();
                if (eventCityName != null && !eventCityName.isEmpty()) {
                    mapButtonText.setText(eventCityName);
                } else {
                    Timber.w("CITY_EVENT selected but RemoteConfig name is empty; keeping previous label");
                }
                GlideApp
                        .with(this)
                        .load(RemoteConfigManager.getInstance().getEventCityImgUri())
                        .into(mapButtonIcon);
                break;
            default:
                Timber.e("Unknown city value '%s' — label not updated", city);
        }
    }

    public void showNoConnectionInfo() {
        if (noConnectionText == null) return;

        noConnectionText.setVisibility(View.VISIBLE);
    }

    public void hideNoConnectionInfo() {
        if (noConnectionText == null) return;

        noConnectionText.setVisibility(View.GONE);
    }

    /**
     * Hides all three views together, and does nothing if any of them is missing; showMapButton
     * mirrors it.
     */
    public void hideMapButton() {
        if (mapButton == null || mapButtonIcon == null || mapButtonText == null) return;

        mapButton.setVisibility(View.GONE);
        mapButtonText.setVisibility(View.GONE);
        mapButtonIcon.setVisibility(View.GONE);
    }

    public void showMapButton() {
        if (mapButton == null || mapButtonIcon == null || mapButtonText == null) return;

        mapButton.setVisibility(View.VISIBLE);
        mapButtonText.setVisibility(View.VISIBLE);
        mapButtonIcon.setVisibility(View.VISIBLE);
    }

    /**
     * Before onCreateView, or after onDestroyView nulls the layout, the view is kept in the view
     * field until the next onCreateView attaches it.
     */
    public void addView(@NonNull View view){
        if(relativeLayout==null){
            this.view = view;
        }else {
            relativeLayout.addView(view);
        }
    }


    @Override
    public void onResume() {
        super.onResume();

        if (mUIHandler == null) {
            // Handler() binds to the looper of the calling thread, which is the main thread in a
            // lifecycle callback, so the updater touches views on the UI thread.
            mUIHandler = new Handler();
        }


        // Starts the self-rescheduling 15-second connectivity check, which onPause cancels by
        // clearing the handler.
        mUIHandler.post(new NoNetworkTextViewUpdater(this));

        if (otherNamesMessage != null && otherNamesMessage.getVisibility() == View.VISIBLE
                && MapPreferences.isMapSharingEnabled() && !ErgoApplication.getUserManager().isUser()) {
            // Removing before reposting keeps only one fade pending and gives the hint a full 10
            // seconds again after each resume.
            otherNamesMessage.removeCallbacks(mOtherNameUpdater);
            otherNamesMessage.postDelayed(mOtherNameUpdater, LOGIN_MESSAGE_DELAY_MILLIS);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {

            // otherNamesMessage can be null, either because the layout lacks it or after
            // onDestroyView, and the exception this throws is caught so the rest of onPause still
            // runs.
            otherNamesMessage.removeCallbacks(mOtherNameUpdater);
            otherNamesMessage.removeCallbacks(mOtherNamesMessageVisibiltyChanger);
        } catch (Exception e) {
            Timber.e(e);
        }

        if (mUIHandler != null) {
            // Clears the pending connectivity check, which ends the 15-second loop until the next
            // onResume.
            mUIHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * The fragment can outlive its view, so every view and callback reference is dropped here, and
     * the database listener is detached so it stops writing to this fragment.
     */
    @Override
    public void onDestroyView() {
        // clear the weak reference; even if we have a leak at least we are not strongly referencing the activity
        if (rowing != null) {
            rowing.clear();
        }
        rowing = null;


        relativeLayout = null;


        rootView = null;


        view = null;

        if (mapButton != null) {
            mapButton.setOnClickListener(null);
        }
        mapButton = null;


        mapButtonText = null;


        mapButtonIcon = null;


        noConnectionText = null;


        otherNamesMessage = null;

        if (mUIHandler != null) {
            mUIHandler.removeCallbacksAndMessages(null);
            mUIHandler = null;
        }

        removeMapCountListeners();
        databaseRef = null;
        valueEventListener = null;
        // Reset so that, after the view is recreated, the first count is not skipped as unchanged
        // by setCurrentUserCount.
        currentUserCount = 0;


        super.onDestroyView();
    }

    /**
     * Attaches a count listener for the city in MapPreferences, but only when the views exist and
     * the Rowing activity has a map feature. The count argument is not read; values arrive later
     * through the listener.
     */
    public void updateCityCount(int count) {
        if (mapButton == null || mapButtonText == null || mapButtonIcon == null) {
            Timber.d("mapButton is null");
            return;
        }

        if(rowing != null && rowing.get() != null && rowing.get().mapFeature!=null) {

            String city = MapPreferences.getCity();
            switch (city) {
                case "London":
                    getSelectedCityCount("https://tracks-london.example/");
                    break;

                case "Berlin":
                    getSelectedCityCount("https://tracks-berlin.example");
                    break;

                case "Paris":
                    getSelectedCityCount("https://tracks-paris.example/");
                    break;

                case "Event":
                    getSelectedCityCount("https://tracks-event.example/");
                    break;

                // An unknown city attaches nothing, and any listener already attached stays in
                // place.
                default:
                    Timber.e("Invalid city resources!");
                    break;
            }
        }

        Timber.d("checking heap dump update city count");
    }

    /**
     * The old listener is removed first, so after a city switch only one database feeds the count.
     * The listener then fires on every change of "mapFeatureCount" until removeMapCountListeners
     * runs.
     */
    private void getSelectedCityCount(String databaseReference) {
        removeMapCountListeners();
        FirebaseDatabase mapDatabase = RealtimeDatabase.getMapDatabase(databaseReference);
        databaseRef = mapDatabase.getReference("mapFeatureCount");
        valueEventListener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    // The stored long is narrowed to int below, so values beyond the int range
                    // wrap around.
                    long count = dataSnapshot.getValue(Long.class);
                    Timber.d("selected database map count is %s ", count);
                    setCurrentUserCount((int) count);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                Timber.e("Failed to read value: " + error.toException());
            }
        };
        databaseRef.addValueEventListener(valueEventListener);
    }

    /**
     * Leaves the fields set, so calling this twice just removes the same listener again;
     * onDestroyView nulls them afterwards.
     */
    public void removeMapCountListeners() {
        if(databaseRef!=null && valueEventListener!=null){
            databaseRef.removeEventListener(valueEventListener);
        }
    }

    /**
     * Ignores repeats and hides the count view on zero. For example, from 0 a count of 5 shows
     * "5", a second 5 changes nothing, and a later 0 hides the view.
     */
    void setCurrentUserCount(int count) {

        if(mapUserCount == null){
            return;
        }

        if (count == currentUserCount) {
            return;
        }

        currentUserCount = count;
        if(currentUserCount == 0){
            mapUserCount.setVisibility(View.GONE);
        }else{
            if (mapUserCount.getVisibility() != View.VISIBLE) {
                mapUserCount.setVisibility(View.VISIBLE);
            }
            mapUserCount.setText(""+currentUserCount);
        }
    }

    /**
     * Binds the given name directly, without reading MapPreferences, so only the known city labels
     * change the views.
     */
    public void updateCity(String cityName) {
        if (mapButton == null || mapButtonText == null || mapButtonIcon == null) {
            Timber.d("mapButton not yet inflated, skipping city bind");
            return;
        }

        bindCityToViews(cityName);
        Timber.d("checking heap dump update city");
    }


    private void showDebugger(boolean debugEnabled) {

    }

    /**
     * Holds the fragment weakly so the posted loop does not keep it alive. Each run updates the
     * notice and reposts itself 15 seconds later for as long as the fragment's handler exists.
     */
    private static class NoNetworkTextViewUpdater implements Runnable {

        private final WeakReference<MapInfoFragment> self;

        public NoNetworkTextViewUpdater(MapInfoFragment self) {
            this.self = new WeakReference<>(self);
        }

        @Override
        public void run() {
            if (self.get() == null) return;

            if (ErgoApplication.hasInternetConnection()) {
                self.get().hideNoConnectionInfo();
            } else {
                self.get().showNoConnectionInfo();
            }

            try {
                self.get().showDebugger(MapPreferences.isMapDebuggerEnabled());
            } catch (Exception e) {
                Timber.e(e);
            }

            try {
                if (self.get().mUIHandler != null) {
                    // mUIHandler is nulled in onDestroyView and cleared in onPause, and either one
                    // stops the loop.
                    self.get().mUIHandler.postDelayed(this, 15 * 1000);
                }
            } catch (Exception ignored) {
            }
        }

    }


    /**
     * Holds the hint view weakly and sets it to GONE when run.
     */
    private static class VisibilityChanger implements Runnable {
        private final WeakReference<View> mRef;

        public VisibilityChanger(View otherNamesMessage) {
            mRef = new WeakReference<>(otherNamesMessage);
        }

        @Override
        public void run() {
            if (mRef.get() != null) {
                mRef.get().setVisibility(View.GONE);
            }
        }
    }

    /**
     * Plays a one-second fade of the hint from full to zero alpha, then posts VisibilityChanger
     * 1000 ms later. Without fillAfter, the view would return to full alpha when the animation
     * ends, so setting it to GONE is what keeps it hidden. Posted 10 seconds after the hint
     * appears, the fade runs from 10 s to about 11 s.
     */
    public static class NameUpdater implements Runnable {
        private final WeakReference<MapInfoFragment> mRef;

        public NameUpdater(MapInfoFragment frag) {
            mRef = new WeakReference<MapInfoFragment>(frag);
        }

        @Override
        public void run() {
            AlphaAnimation fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
            fadeOutAnimation.setDuration(1000);
            fadeOutAnimation.setRepeatCount(0);
            fadeOutAnimation.setRepeatMode(AlphaAnimation.RESTART);
            if (mRef.get() != null) {

                /** fade the login message out and hide it once the animation has run */
                if (mRef.get().otherNamesMessage != null) {
                    mRef.get().otherNamesMessage.startAnimation(fadeOutAnimation);
                    mRef.get().otherNamesMessage.postDelayed(mRef.get().mOtherNamesMessageVisibiltyChanger, 1000);
                }

            }
        }
    }

    /**
     * Null unless the debug layout was inflated and contains the debug recycler view.
     */
    @Nullable
    public MapInfoDebugAdapter getDebugAdapter() {
        return mapInfoAdapter;
    }

}
