/*
 * Builds the map settings dialog, in which the user picks the default city and map type and
 * switches map sharing, name sharing, automatic pace boats and, when debug options are shown, a
 * map debugger; each choice is written straight to MapPreferences. onCreateView stacks these
 * banners in a MultiBannerTable and keeps weak references to the four city choice TextViews.
 * onResume attaches one Firebase Realtime Database listener per city database, but only when rower
 * counts are enabled and a MapPreferences flag is not set. Each snapshot passes through
 * setupUserCountListener to updateCityCount, which rewrites the matching choice text with a
 * smaller grey count line. onPause and onDestroyView detach those listeners again, and the close
 * button hands control back to the Rowing activity given through setRowingActivity.
 */
package de.zalnenia.frontend.activities.rowing.visualization;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.maps.GoogleMap;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import de.zalnenia.R;
import de.zalnenia.backend.persistence.ExperimentalFeatureStorage;
import de.zalnenia.backend.server.RealtimeDatabase;
import de.zalnenia.backend.tools.LogCatcher;
import de.zalnenia.frontend.ErgoOnClickListener;
import de.zalnenia.frontend.activities.ErgoDialogFragment;
import de.zalnenia.frontend.activities.rowing.Rowing;
import de.zalnenia.frontend.activities.rowing.map.MapInfoFragment;
import de.zalnenia.frontend.activities.rowing.map.core.MapPreferences;
import de.zalnenia.frontend.custumviews.Banner;
import de.zalnenia.frontend.custumviews.DialogHeader;
import de.zalnenia.frontend.custumviews.MultiBannerTable;
import de.zalnenia.frontend.custumviews.MultipleChoiceBanner;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;

import timber.log.Timber;

/**
 * Implements the map preference change callbacks, but of these only onMapTypeChanged does
 * anything, and it only writes a log line.
 */
public class MapSettingsFragment extends ErgoDialogFragment implements MapPreferences.OnMapPreferenceChangeListener {
    /**
     * Root of the inflated layout, returned by getView and set to null in onDestroyView.
     */
    private View view;
    /**
     * Held weakly so the dialog does not keep the activity alive; it is null until
     * setRowingActivity runs and is reset to null in onDestroyView.
     */
    private WeakReference<Rowing> rowingActivity;
    /**
     * Captured in onAttach and used as the context for every banner; onResume checks it for null
     * before fetching counts.
     */
    private Context mContext;
    /**
     * City labels in the fixed order Berlin, London, Paris, Event; the click listener indices and
     * the TextView lookups by index rely on this order.
     */
    private ArrayList<String> cityMaps;

    /**
     * Click listener that remembers a position and passes it to onIndexedClickEvent, so a single
     * subclass can serve several rows.
     */
    private static abstract class IndexAwareClickHandler extends ErgoOnClickListener {
        int myIndex;

        /**
         * The listener id is the text id joined to the index, so text id "city" with index 2 gives
         * the id "city_2".
         */
        public IndexAwareClickHandler(final int index, final String textId) {
            super(textId + "_" + index);
            this.myIndex = index;
        }

        @Override
        public void onClickEvent(final View view) {
            // Forwards the stored index together with the clicked view.
            onIndexedClickEvent(myIndex, view);
        }

        public abstract void onIndexedClickEvent(int index, View view);
    }

    // References to TextViews for updating user counts
    WeakReference<TextView> parisText;
    WeakReference<TextView> berlinText;
    WeakReference<TextView> londonText;
    WeakReference<TextView> eventText;

    DatabaseReference rootRef;

    @Override
    public void onAttach(@NonNull final Context context) {
        super.onAttach(context);
        // Keeps the context before onCreateView runs, because the banners are built from it there.
        mContext = context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        // Inflates without attaching to the container; the dialog framework adds the returned view
        // itself.
        view = inflater.inflate(R.layout.map_settings_fragment, container, false);
        RelativeLayout bGround = view.findViewById(R.id.dialogBackground);

        try {
            // Alpha 200 of 255 gives a dark backdrop at roughly 78% opacity; if the background
            // view is missing, the exception is logged and the dialog is still built.
            bGround.setBackgroundColor(Color.argb(200, 0, 0, 0));
        } catch (final Exception e) {
            LogCatcher.write(e);
        }

        DialogHeader dialogHeader = view.findViewById(R.id.dialogHeader);
        dialogHeader.setTitle(getString(R.string.map_settings));

        // implementing the "CloseBtnOnClickListener" interface for closing dialog
        dialogHeader.setCloseBtnOnClickListener(new ErgoOnClickListener() {
            @Override
            public void onClickEvent(View view) {
                // Both the reference and its referent are checked, because the reference is null
                // before setRowingActivity and after onDestroyView, and the activity may already
                // have been collected.
                if (rowingActivity != null && rowingActivity.get() != null) {
                    rowingActivity.get().closeMapSettings();
                }
            }
        });

        final MultiBannerTable multiBannerTable = view.findViewById(R.id.multiBannerTable);

        // Ensure the following order always stays correct!!!
        final String[] cityNamesForUserCount = new String[]{"Berlin \n" + MapPreferences.getCountForBerlin() + " " + getResources().getQuantityString(R.plurals.active_rower, (int) MapPreferences.getCountForBerlin()),
                "London \n" + MapPreferences.getCountForLondon() + " " + getResources().getQuantityString(R.plurals.active_rower, (int) MapPreferences.getCountForLondon()),
                "Paris \n" + MapPreferences.getCountForParis() + " " + getResources().getQuantityString(R.plurals.active_rower, (int) MapPreferences.getCountForParis()),
                getString(R.string.event_track_name_week) + ": " + MapPreferences.getEventCityName() + "\n" + MapPreferences.getCountForEvent() + " " + getResources().getQuantityString(R.plurals.active_rower, (int) MapPreferences.getCountForEvent())};

        // Ensure the following order always stays correct!!!
        final String[] cityNames = new String[]{"Berlin", "London", "Paris", getString(R.string.event_track_name_week) + ": " + MapPreferences.getEventCityName()};

        // Check whether rower counts for cities should be enabled
        boolean rowerCountDisplayEnabled = ExperimentalFeatureStorage.isRowerCountDisplayEnabled();

        // Picks the label set once, when the view is created. With counts enabled each label
        // carries a second line, for example "Berlin \n" then 12 and the plural form of
        // active_rower. The count is cast to int for the plural lookup, so a count of 1 selects
        // the singular form.
        if (rowerCountDisplayEnabled) {
            cityMaps = new ArrayList<>(Arrays.asList(cityNamesForUserCount));
        } else {
            cityMaps = new ArrayList<>(Arrays.asList(cityNames));
        }

        // Each choice index equals the position of its label in cityMaps, which is why the
        // index-based listeners below work.
        cityBanner = new MultipleChoiceBanner(mContext, getString(R.string.settings_map_default_city), cityMaps, R.drawable.icon_city_default);
        cityBanner.setCheckBoxColor(Banner.CheckBoxColor.YELLOW);
        // Every choice listener checks its own row and stores a fixed city key; the fourth row
        // stores the key "Event" rather than the event city's name.
        cityBanner.setChoiceClickListener(0, v -> {
            cityBanner.setChoiceChecked(0);
            MapPreferences.setCity("Berlin");
        });
        cityBanner.setChoiceClickListener(1, v -> {
            cityBanner.setChoiceChecked(1);
            MapPreferences.setCity("London");
        });
        cityBanner.setChoiceClickListener(2, v -> {
            cityBanner.setChoiceChecked(2);
            MapPreferences.setCity("Paris");
        });
        cityBanner.setChoiceClickListener(3, v -> {
            cityBanner.setChoiceChecked(3);
            MapPreferences.setCity("Event");
        });

        // Restores the stored city as the checked row; a stored key other than the four known ones
        // leaves no row checked.
        String currentCity = MapPreferences.getCity();

        if (currentCity.equals("Berlin")) {
            cityBanner.setChoiceChecked(0);
        } else if (currentCity.equals("London")) {
            cityBanner.setChoiceChecked(1);
        } else if (currentCity.equals("Paris")) {
            cityBanner.setChoiceChecked(2);
        } else if (currentCity.equals("Event")) {
            cityBanner.setChoiceChecked(3);
        }

        multiBannerTable.addBanner(cityBanner);

        // Store references to TextViews using findViewById
        berlinText = new WeakReference<>(cityBanner.getChoices().get(0).findViewById(R.id.text_choice));
        // The choice rows are fetched by index from getChoices, so index 0 to 3 must match Berlin,
        // London, Paris and Event; these are the TextViews that updateCityCount later rewrites.
        londonText = new WeakReference<>(cityBanner.getChoices().get(1).findViewById(R.id.text_choice));
        parisText = new WeakReference<>(cityBanner.getChoices().get(2).findViewById(R.id.text_choice));
        eventText = new WeakReference<>(cityBanner.getChoices().get(3).findViewById(R.id.text_choice));

        // Index 0 maps to the normal Google map type and index 1 to satellite, matching the
        // listeners and the restore step below.
        final String[] mapTypesName = new String[]{"Classical", "Satellite"};
        final ArrayList<String> mapTypes = new ArrayList(Arrays.asList(mapTypesName));

        MultipleChoiceBanner mapTypeBanner = new MultipleChoiceBanner(mContext, getString(R.string.settings_map_default_type), mapTypes, R.drawable.icon_satellite_yellow);
        mapTypeBanner.setCheckBoxColor(Banner.CheckBoxColor.YELLOW);
        mapTypeBanner.setChoiceClickListener(0, v -> {
            mapTypeBanner.setChoiceChecked(0);
            MapPreferences.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        });
        mapTypeBanner.setChoiceClickListener(1, v -> {
            mapTypeBanner.setChoiceChecked(1);
            MapPreferences.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
        });
        // Any stored map type other than normal or satellite leaves neither choice checked.
        int currentMapType = MapPreferences.getMapType();

        if (currentMapType == GoogleMap.MAP_TYPE_NORMAL) {
            mapTypeBanner.setChoiceChecked(0);
        } else if (currentMapType == GoogleMap.MAP_TYPE_SATELLITE) {
            mapTypeBanner.setChoiceChecked(1);
        }
        multiBannerTable.addBanner(mapTypeBanner);

        // Map sharing toggle; its checkbox starts from the stored preference.
        final Banner sharedMapActivatedBanner = new Banner(mContext, getString(R.string.settings_map_visible), true);
        sharedMapActivatedBanner.setDescText(getString(R.string.show_on_public_map));
        sharedMapActivatedBanner.setCheckBoxColor(Banner.CheckBoxColor.YELLOW);

        if (MapPreferences.isMapSharingEnabled()) {
            sharedMapActivatedBanner.setChecked();
        } else {
            sharedMapActivatedBanner.setUnchecked();
        }

        sharedMapActivatedBanner.setOnClickListener(new ErgoOnClickListener("shared-map-activate-banner") {
            @Override
            public void onClickEvent(final View v) {
                // The stored value is read, flipped and saved, and the checkbox follows the
                // previous value: a previous false becomes true and the banner is checked, a
                // previous true becomes false and it is unchecked.
                boolean previousState = MapPreferences.isMapSharingEnabled();
                MapPreferences.setMapSharingEnabled(!previousState);

                if (!previousState) {
                    sharedMapActivatedBanner.setChecked();
                    MapPreferences.setMapSharingEnabled(true);
                } else {
                    sharedMapActivatedBanner.setUnchecked();
                    MapPreferences.setMapSharingEnabled(false);
                }
            }
        });
        multiBannerTable.addBanner(sharedMapActivatedBanner);

        // Name sharing toggle, built the same way as the map sharing toggle.
        final Banner sharedNamesActivatedBanner = new Banner(mContext, getString(R.string.settings_map_names_visible), true);
        sharedNamesActivatedBanner.setDescText(getString(R.string.settings_map_names_visible_desc));
        sharedNamesActivatedBanner.setCheckBoxColor(Banner.CheckBoxColor.YELLOW);
        if (MapPreferences.isNameSharingEnabled()) {
            sharedNamesActivatedBanner.setChecked();
        } else {
            sharedNamesActivatedBanner.setUnchecked();
        }
        sharedNamesActivatedBanner.setOnClickListener(new ErgoOnClickListener("shared-name-activate-banner") {
            @Override
            public void onClickEvent(final View v) {
                // Same flip pattern: the new preference is the negation of the stored one, and the
                // checkbox is set to match it.
                boolean previousState = MapPreferences.isNameSharingEnabled();
                MapPreferences.setNameSharingEnabled(!previousState);

                if (!previousState) {
                    sharedNamesActivatedBanner.setChecked();
                } else {
                    sharedNamesActivatedBanner.setUnchecked();
                }
            }
        });
        multiBannerTable.addBanner(sharedNamesActivatedBanner);

        // Automatic pace boat toggle, which also starts from the stored preference.
        final Banner autoPaceBoatsActivatedBanner = new Banner(mContext, getString(R.string.settings_map_auto_pace_boats), true);
        autoPaceBoatsActivatedBanner.setDescText(getString(R.string.settings_map_auto_pace_boats_desc));
        autoPaceBoatsActivatedBanner.setCheckBoxColor(Banner.CheckBoxColor.YELLOW);
        if (MapPreferences.areAutoPaceBoatsEnabled()) {
            autoPaceBoatsActivatedBanner.setChecked();
        } else {
            autoPaceBoatsActivatedBanner.setUnchecked();
        }
        autoPaceBoatsActivatedBanner.setOnClickListener(new ErgoOnClickListener("auto-pace-boat-activate-banner") {
            @Override
            public void onClickEvent(final View v) {
                // Flips the stored flag and sets the checkbox to the new value, so checkbox and
                // preference stay in step.
                boolean previousState = MapPreferences.areAutoPaceBoatsEnabled();
                MapPreferences.setAutoPaceBoatsEnabled(!previousState);

                if (!previousState) {
                    autoPaceBoatsActivatedBanner.setChecked();
                } else {
                    autoPaceBoatsActivatedBanner.setUnchecked();
                }
            }
        });
        multiBannerTable.addBanner(autoPaceBoatsActivatedBanner);

        // Add a switch for the debug fields in the map.
        if (MapInfoFragment.shallShowDebugOptions) {
            // Added only if MapInfoFragment.shallShowDebugOptions is true when the view is
            // created; its title text is reused as its description.
            final Banner debugMapBanner = new Banner(mContext, getString(R.string.setting_map_debug), true);
            debugMapBanner.setDescText(getString(R.string.setting_map_debug));
            debugMapBanner.setCheckBoxColor(Banner.CheckBoxColor.YELLOW);
            if (MapPreferences.isMapDebuggerEnabled()) {
                debugMapBanner.setChecked();
            } else {
                debugMapBanner.setUnchecked();
            }
            debugMapBanner.setOnClickListener(new ErgoOnClickListener("debug-map-banner") {
                @Override
                public void onClickEvent(final View v) {
                    // Same read, flip and check sequence as the other toggles, applied to the map
                    // debugger flag.
                    boolean previousState = MapPreferences.isMapDebuggerEnabled();
                    MapPreferences.setMapDebuggerEnabled(!previousState);

                    if (!previousState) {
                        debugMapBanner.setChecked();
                        MapPreferences.setMapDebuggerEnabled(true);
                    } else {
                        debugMapBanner.setUnchecked();
                        MapPreferences.setMapDebuggerEnabled(false);
                    }
                }
            });
            multiBannerTable.addBanner(debugMapBanner);
        }
        return view;
    }

    @Override
    public void onResume() {
        // Counts are fetched only when a context is attached, MapPreferences.getMapSettingOpened()
        // is false and the rower count feature is on; otherwise the labels keep the counts read in
        // onCreateView.
        if (mContext != null && !MapPreferences.getMapSettingOpened() && ExperimentalFeatureStorage.isRowerCountDisplayEnabled()) {
            fetchUserCounts();
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        // Detaching here stops count callbacks while the dialog is paused; onResume attaches fresh
        // listeners when the same conditions hold.
        clearReferencesToFirebaseDB();
        super.onPause();
    }

    /**
     * For each stored listener, removes it from the same mapFeatureCount node it was added to and
     * clears the field, so the next fetch can store a new one. One exception ends the whole try
     * block, so the removals after the failing one are skipped for that call.
     */
    private void clearReferencesToFirebaseDB() {
        try {
            if (parisListener != null) {
                RealtimeDatabase.getMapDatabase("https://tracks-paris.example/")
                        .getReference("mapFeatureCount").removeEventListener(parisListener);
                parisListener = null;
                Timber.i("Removed Paris DB listener");
            }

            if (berlinListener != null) {
                RealtimeDatabase.getMapDatabase("https://tracks-berlin.example")
                        .getReference("mapFeatureCount").removeEventListener(berlinListener);
                berlinListener = null;
                Timber.i("Removed Berlin DB listener");
            }

            if (londonListener != null) {
                RealtimeDatabase.getMapDatabase("https://tracks-london.example/")
                        .getReference("mapFeatureCount").removeEventListener(londonListener);
                londonListener = null;
                Timber.i("Removed London DB listener");
            }

            if (eventListener != null) {
                RealtimeDatabase.getMapDatabase("https://tracks-event.example/")
                        .getReference("mapFeatureCount").removeEventListener(eventListener);
                eventListener = null;
                Timber.i("Removed Event DB listener");
            }
        } catch (Exception e) {
            Timber.e(e, "Error while removing listeners");
        }
    }

    /**
     * One listener per city database, stored by setupUserCountListener only while the field is
     * null.
     */
    private ValueEventListener parisListener;
    private ValueEventListener berlinListener;
    private ValueEventListener londonListener;
    private ValueEventListener eventListener;
    private ValueEventListener genUserCountListener;

    /**
     * Attaches one listener per city database, each paired with the choice TextView it updates.
     */
    private void fetchUserCounts() {
        // get() is read now, so each listener keeps a strong reference to its TextView for as long
        // as it stays attached.
        setupUserCountListener("https://tracks-paris.example/", parisText.get());
        setupUserCountListener("https://tracks-berlin.example", berlinText.get());
        setupUserCountListener("https://tracks-london.example/", londonText.get());
        setupUserCountListener("https://tracks-event.example/", eventText.get());
    }

    /**
     * Listens on the mapFeatureCount node of the given database and returns that reference; the
     * database address string also tells updateCityCount which city label to build.
     */
    private DatabaseReference setupUserCountListener(String dbReference, TextView textView) {
        DatabaseReference subRootRef = RealtimeDatabase.getMapDatabase(dbReference).getReference("mapFeatureCount");
        ValueEventListener listener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // A missing node yields null and the update is skipped, so the label keeps its
                // earlier text.
                Long userCountValue = snapshot.getValue(Long.class);
                if (userCountValue == null) {
                    return;
                }
                long userCount = userCountValue;
                Timber.i("Current city db: %s, User Count: %d", dbReference, userCount);
                // Hands the count to updateCityCount together with the TextView captured when the
                // listener was created.
                updateCityCount(dbReference, userCount, textView);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                // A cancelled read is only logged and the label is left unchanged.
                Timber.e("Failed to read user counts from %s  " + dbReference, error.toException());
            }
        };
        // A value listener fires once with the current value and again on every change until it is
        // removed.
        subRootRef.addValueEventListener(listener);

        // Store listener reference
        if (dbReference.equals("https://tracks-paris.example/") && parisListener == null) {
            // The fields are matched by exact address string, so these strings must equal the ones
            // in clearReferencesToFirebaseDB, or that listener is never removed.
            parisListener = listener;
        } else if (dbReference.equals("https://tracks-berlin.example") && berlinListener == null) {
            berlinListener = listener;
        } else if (dbReference.equals("https://tracks-london.example/") && londonListener == null) {
            londonListener = listener;
        } else if (dbReference.equals("https://tracks-event.example/") && eventListener == null) {
            eventListener = listener;
        }

        return subRootRef;
    }

    /**
     * Builds two strings: the choice text, which is the name plus an optional count line, and the
     * toggle text, which is the name alone. The toggle length marks where the count part of the
     * choice text begins.
     */
    private void updateCityCount(String dbReference, long userCount, TextView textView) {
        try {
            // display user count of cities on UI only when the rower count in the experimental settings is turned on
            boolean rowerCountDisplayEnabled = ExperimentalFeatureStorage.isRowerCountDisplayEnabled();

            String displayTextForDropDownChoice, displayTextForDropDownToggle;

            // The final else covers the event database and any other address, and labels it with
            // the event track name and the current event city.
            if (dbReference.equals("https://tracks-berlin.example")) {
                if (rowerCountDisplayEnabled) {
                    // The count is cast to int only to choose the plural form; the digits shown
                    // come from the long value itself.
                    displayTextForDropDownChoice = getString(R.string.city_berlin) + "\n" + userCount + " " + getResources().getQuantityString(R.plurals.active_rower, (int) userCount);
                } else {
                    displayTextForDropDownChoice = getString(R.string.city_berlin);
                }
                displayTextForDropDownToggle = getString(R.string.city_berlin);
            } else if (dbReference.equals("https://tracks-paris.example/")) {
                if (rowerCountDisplayEnabled) {
                    displayTextForDropDownChoice = getString(R.string.city_paris) + "\n" + userCount + " " + getResources().getQuantityString(R.plurals.active_rower, (int) userCount);
                } else {
                    displayTextForDropDownChoice = getString(R.string.city_paris);
                }
                displayTextForDropDownToggle = getString(R.string.city_paris);
            } else if (dbReference.equals("https://tracks-london.example/")) {
                if (rowerCountDisplayEnabled) {
                    displayTextForDropDownChoice = getString(R.string.city_london) + "\n" + userCount + " " + getResources().getQuantityString(R.plurals.active_rower, (int) userCount);
                } else {
                    displayTextForDropDownChoice = getString(R.string.city_london);
                }
                displayTextForDropDownToggle = getString(R.string.city_london);
            } else {
                if (rowerCountDisplayEnabled) {
                    displayTextForDropDownChoice = getString(R.string.event_track_name_week) + ": " + MapPreferences.getEventCityName() + "\n" + userCount + " " + getResources().getQuantityString(R.plurals.active_rower, (int) userCount);
                } else {
                    displayTextForDropDownChoice = getString(R.string.event_track_name_week) + ": " + MapPreferences.getEventCityName();
                }
                displayTextForDropDownToggle = getString(R.string.event_track_name_week) + ": " + MapPreferences.getEventCityName();
            }

            // Create a SpannableString with the user count in smaller text and grey color
            SpannableString spannableString = new SpannableString(displayTextForDropDownChoice);
            // Example: "Berlin" has length 6, so in "Berlin\n12 …" the span runs from index 6 to
            // the end, drawing the line break and count at 60% size in light grey. With counts
            // disabled both strings are equal, so the span is empty.
            spannableString.setSpan(new RelativeSizeSpan(0.6f), displayTextForDropDownToggle.length(), displayTextForDropDownChoice.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(Color.LTGRAY), displayTextForDropDownToggle.length(), displayTextForDropDownChoice.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // Posting queues the text change on the view's message queue instead of setting it
            // inside the database callback.
            textView.post(() -> {
                textView.setText(spannableString);
            });
        } catch (Exception e) {
            // Any failure here, such as a resource lookup after the fragment has detached, is
            // logged and the label keeps its earlier text.
            Timber.e(e, "Failed to keep track of counts for %s", dbReference);
        }
    }

    @Override
    public View getView() {
        return view;
    }

    @Override
    public void onMapLocationChanged(String city) {
    }

    @Override
    public void onNameSharingEnabledChange(boolean newState) {
    }

    @Override
    public void onMapSharingEnabledChange(boolean newState) {
    }

    MultipleChoiceBanner cityBanner;

    @Override
    public void onMapTypeChanged(int newType) {
        // Only logs a debug line; the banner keeps its own checked state.
        Timber.d("type change %s", "onMapTypeChanged: ");
    }

    @Override
    public void onMapZoomLevelChanged(int newLevel) {
    }

    @Override
    public void onPaceBoatEnabledFeatureChange(boolean newState) {
    }

    /**
     * Sets a reference to the Rowing activity for callback purposes
     */
    public void setRowingActivity(Rowing activity) {
        // Wrapped weakly to match the field; the close button uses it to ask the activity to close
        // the dialog.
        rowingActivity = new WeakReference<>(activity);
    }

    @Override
    public void onDestroyView() {
        // Drops the activity and view references and detaches any listeners still stored; after
        // onPause the fields are usually already null, so nothing more is removed.
        rowingActivity = null;
        view = null;
        clearReferencesToFirebaseDB();
        super.onDestroyView();
    }
}
