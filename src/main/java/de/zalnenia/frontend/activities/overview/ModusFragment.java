/*
 * Embedded training mode chooser with a header row of mode bubbles and a value row under a ruler,
 * holding preset times, preset distances and a bubble for a custom value. The activated field
 * remembers which header bubble has its value row open, so a second click on it closes the row.
 * Picking a value stores the mode on the overview and closes the row through hideBubbleSettings.
 * Interval selection, custom values and the header's right button are handed to the overview
 * instead of being set here.
 */
package de.zalnenia.frontend.activities.overview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import de.zalnenia.R;
import de.zalnenia.frontend.ErgoOnClickListener;
import de.zalnenia.frontend.custumviews.Bubble;
import de.zalnenia.frontend.custumviews.DialogHeader;
import de.zalnenia.frontend.custumviews.HorizontalRuler;
import de.zalnenia.frontend.custumviews.MultiLineBubbleTable;

import timber.log.Timber;

public class ModusFragment extends Fragment {
    /**
     * Set through setOverview. Only onCreateView checks it for null, so it must be set before any
     * bubble or button is clicked.
     */
    private Overview overview;
    private DialogHeader dialogHeader;

    private HorizontalRuler hr;
    /**
     * headerBubbles holds the mode bubbles. bubbles is the value row, which the show methods empty
     * and refill.
     */
    private MultiLineBubbleTable headerBubbles, bubbles;
    private RelativeLayout background;
    private Bubble bubbleDistance, bubbleTime, bubbleStandard, bubbleRest, bubbleInterval;
    private Bitmap backgroundImage;
    private Drawable backgroundImageBitmap;

    private Context context;
    /**
     * Tells which header bubble has its value row open. It starts as null, which every comparison
     * below treats the same as NONE.
     */
    private Buttons activated;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.overview_dialog, container, false);

        RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.dialogBackground);

        DialogHeader header = (DialogHeader) view.findViewById(R.id.dialogHeader1);
        // The right header button asks the overview to start an interval workout.
        header.setBtnRight("Start Workout");
        header.getBtnRight().setOnClickListener(new ErgoOnClickListener("dialog-header-right-button") {
            @Override
            public void onClickEvent(View v) {
                overview.startIntervalWorkout();
            }
        });
        context = inflater.getContext();
        headerBubbles = view.findViewById(R.id.multiLineBubbleTable1);
        bubbles = view.findViewById(R.id.multiLineBubbleTable2);
        hr = view.findViewById(R.id.horizontalRuler1);
        // btns is the same view as header, since both are looked up by the same id.
        final DialogHeader btns = (DialogHeader) view.findViewById(R.id.dialogHeader1);

        ViewGroup.LayoutParams params = btns.getLayoutParams();
        // A layout height of 0 collapses the whole header, the right button included.
        params.height = 0;
        btns.setLayoutParams(params);

        bubbleStandard = new Bubble(inflater.getContext(), getString(R.string.standard), R.drawable.icon_play);
        headerBubbles.addBubble(bubbleStandard);
        bubbleTime = new Bubble(inflater.getContext(), getString(R.string.time), R.drawable.icon_time);
        headerBubbles.addBubble(bubbleTime);
        bubbleDistance = new Bubble(inflater.getContext(), getString(R.string.distance), R.drawable.icon_distance);
        headerBubbles.addBubble(bubbleDistance);
        bubbleInterval = new Bubble(inflater.getContext(), getString(R.string.interval), R.drawable.icon_interval);
        headerBubbles.addBubble(bubbleInterval);

        // Unlike the dialog, nothing is activated for STANDARD. Only time and distance restore
        // their value row and set activated.
        headerBubbles.setAllButtonsDeActive();

        // The null check lets the view be built before an overview is set, leaving every bubble
        // inactive.
        if(overview != null) {
            if (overview.getTrainingMode() == Overview.TrainingMode.TIME) {
                showTimeSettings();
                activated = Buttons.TIME_BUTTON;
            }
            if (overview.getTrainingMode() == Overview.TrainingMode.DISTANCE) {
                showDistanceSettings();
                activated = Buttons.DISTANCE_BUTTON;
            }
        }

        bubbleStandard.setClickListener(new ErgoOnClickListener("bubble-standard-modus-frag") {
            @Override
            public void onClickEvent(View vie) {
                if (overview != null) {
                    headerBubbles.setAllButtonsDeActive();
                    bubbleStandard.setActivated();
                    // Only STANDARD_BUTTON is recorded here. setStandard stores the mode, and the
                    // value row is hidden without being emptied.
                    activated = Buttons.STANDARD_BUTTON;
                    hr.setVisibility(View.INVISIBLE);
                    bubbles.setVisibility(View.INVISIBLE);

                    setStandard();
                }
            }
        });
        bubbleTime.setClickListener(new ErgoOnClickListener("bubble-time-modus-frag") {
            @Override
            public void onClickEvent(View vie) {
                // The toggle is keyed on activated rather than on the bubble state. The first
                // click opens the minute row, and a second click hides and empties it without
                // changing the overview's mode.
                if(activated != Buttons.TIME_BUTTON) {
                    activated = Buttons.TIME_BUTTON;
                    showTimeSettings();
                }
                else {
                    activated = Buttons.NONE;
                    headerBubbles.setAllButtonsDeActive();
                    hr.setVisibility(View.INVISIBLE);
                    bubbles.setVisibility(View.INVISIBLE);
                    bubbles.deleteAllBubbles();
                }
            }
        });
        bubbleInterval.setClickListener(new ErgoOnClickListener("bubble-interval-modus-frag") {
            @Override
            public void onClickEvent(View vie) {
                // Interval mode is not chosen here. The overview opens its interval type fragment,
                // and activated and the rows are left untouched.
                overview.openIntervalTypeFragment();
            }
        });
        bubbleDistance.setClickListener(new ErgoOnClickListener("bubble-distance-modus-frag") {
            @Override
            public void onClickEvent(View vie) {
                // Same toggle as the time bubble, for the distance row.
                if(activated != Buttons.DISTANCE_BUTTON) {
                    activated = Buttons.DISTANCE_BUTTON;
                    showDistanceSettings();
                }
                else {
                    activated = Buttons.NONE;
                    headerBubbles.setAllButtonsDeActive();
                    hr.setVisibility(View.INVISIBLE);
                    bubbles.setVisibility(View.INVISIBLE);
                    bubbles.deleteAllBubbles();
                }
            }
        });
        return view;
    }

    /**
     * Diese Funktion wird von den Buttons aufgerufen. Sie nutzt die übergebenen Werte, um den
     * neuen Trainingsmodus zu setzen.
     * @param Minuten Minuten als Integer
     */
    private void setTime(int Minuten)   {
        // Minutes are multiplied by 60 before storing, so 45 becomes 2700. showTimeSettings
        // compares against the same product to highlight the stored bubble.
        overview.setTrainingMode(Overview.TrainingMode.TIME, Minuten*60);
    }

    /**
     * Diese Funktion wird von den Buttons aufgerufen. Sie nutzt die übergeben Werte, um den
     * neuen Trainingsmodus zu setzen.
     * @param m Distanz in Metern als Integer
     */
    private void setDistance(int m) {
       // Meters are passed on unchanged.
       overview.setTrainingMode(Overview.TrainingMode.DISTANCE, m);
        Timber.i("Distance set to "+m+"m");
    }

    /**
     * Diese Funktion setzt den Modus zurück auf Standard.
     */
    private void setStandard()   {
       overview.setTrainingMode(Overview.TrainingMode.STANDARD, 0);
    }

    /**
     * Diese Funktion generiert die Buttons für den Zeit Trainingsmodus
     */
    private void showTimeSettings() {
        bubbles.setVisibility(View.VISIBLE);
        headerBubbles.setAllButtonsDeActive();

        hr.setVisibility(View.VISIBLE);
        bubbleTime.setActivated();

        // The row is emptied first so that switching between time and distance never mixes their
        // bubbles.
        bubbles.deleteAllBubbles();

        // The leading custom bubble asks the overview to open the custom value dialog for TIME,
        // then closes this row.
        final Bubble bubble1 = new Bubble(context);
        bubble1.setImage(R.drawable.icon_custom_numbers);
        bubble1.setOnClickListener(new ErgoOnClickListener("bubble-custom") {
            @Override
            public void onClickEvent(View vie) {
                overview.openCustomIntervalDialog(CustomIntervalDialog.WorkoutType.TIME);
                hideBubbleSettings();
            }
        });
        bubbles.addBubble(bubble1);

        // Each entry both labels a bubble and, through finalI captured by its listener, is the
        // minute value passed to setTime.
        final int[] minuteTimes = {5, 10, 20, 30, 45, 60, 90};

        for (int i = 0; i<minuteTimes.length; i++)  {
            final Bubble bubble = new Bubble(context);
            bubble.setInBubbleText(minuteTimes[i]+"");
            bubble.setInBubbleTextSmall("min");
            final int finalI = i;
            bubble.setClickListener(new ErgoOnClickListener("bubble-modus-frag") {
                @Override
                public void onClickEvent(View vie) {
                    // Marks the clicked bubble, stores its time, then closes and empties the row
                    // through hideBubbleSettings.
                    bubbles.setAllButtonsDeActive();
                    bubble.setActivated();
                    setTime(minuteTimes[finalI]);
                    hideBubbleSettings();
                }
            });
            // With a stored 1800, 30*60 matches, so only the 30 min bubble starts active.
            if(overview.getTrainingModeValue() == minuteTimes[i]*60)  bubble.setActivated();
            bubbles.addBubble(bubble);
        }
    }

    /**
     * Diese Funktion generiert die Buttons für den Distanz Trainingsmodus
     */
    private void showDistanceSettings() {
        hr.setVisibility(View.VISIBLE);
        bubbles.setVisibility(View.VISIBLE);
        headerBubbles.setAllButtonsDeActive();
        bubbleDistance.setActivated();

        // Values are in meters. 21098 is labelled "21" km, because the label below uses integer
        // division by 1000.
        int[] distances = {500, 1000, 2000, 5000, 10000, 15000, 21098};

        bubbles.deleteAllBubbles();
        final Bubble bubble1 = new Bubble(context);
        bubble1.setImage(R.drawable.icon_custom_numbers);
        bubble1.setOnClickListener(new ErgoOnClickListener("bubble-custom") {
            @Override
            public void onClickEvent(View vie) {
                overview.openCustomIntervalDialog(CustomIntervalDialog.WorkoutType.DISTANCE);
                hideBubbleSettings();
            }
        });
        bubbles.addBubble(bubble1);

        for (int i = 0; i<distances.length; i++)  {
            final Bubble bubble = new Bubble(context);
            // Values under 1000 use setInBubbleTextMin with an "m" unit, and the others show whole
            // kilometres. For example, 2000 reads "2 km" while setDistance still receives 2000.
            if(distances[i]<1000) {
                    bubble.setInBubbleTextMin(""+ distances[i]);
                    bubble.setInBubbleTextSmall("m");
            }
            else {
                bubble.setInBubbleText("" + distances[i]/1000);
                bubble.setInBubbleTextSmall("km");
            }
            final int finalI = i;
            bubble.setClickListener(new ErgoOnClickListener("bubble-modus-frag") {
                @Override
                public void onClickEvent(View vie) {
                    bubbles.setAllButtonsDeActive();
                    bubble.setActivated();
                    setDistance(distances[finalI]);
                    hideBubbleSettings();
                }
            });
            // The stored meters are compared exactly, so a stored 21098 activates the last bubble
            // but a stored 21000 would not.
            if(overview.getTrainingModeValue() == distances[i])  bubble.setActivated();
            bubbles.addBubble(bubble);
        }
    }

    /**
     * Hilfsfunktion: Konvertiert Density Pixels (dp) zu Pixels (px)
     * @param dp die density pixel
     * @param mContext der Context der Anwendung
     * @return float pixels
     */
    private float pxFromDp(final float dp, Context mContext) {
        // Multiplies by the display density, so 10 dp at density 2.0 gives 20 px.
        return dp * mContext.getResources().getDisplayMetrics().density;
    }

    private void hideBubbleSettings() {
        // Resetting to NONE lets the next click on time or distance open its row again. The header
        // highlight is cleared as well.
        activated = Buttons.NONE;
        headerBubbles.setAllButtonsDeActive();
        hr.setVisibility(View.INVISIBLE);
        bubbles.setVisibility(View.INVISIBLE);
        bubbles.deleteAllBubbles();
    }

    /**
     * not active
     * @param view
     */
    public void doNothing(View view) {
    }



    public void setBackground(Bitmap image) {
        backgroundImage = image;
    }

    public void setBackground(BitmapDrawable image) {
        backgroundImageBitmap = image;
    }

    /**
     * Must be set before any bubble or the header button is clicked.
     */
    public void setOverview(Overview over) {
        this.overview = over;
    }

    /**
     * Values held by activated. NONE, like the initial null, means no value row is open.
     */
    private enum Buttons {
        TIME_BUTTON, DISTANCE_BUTTON, STANDARD_BUTTON, REST_BUTTON, NONE
    }
}
