/*
 * Dialog for choosing the Overview's training mode: a first bubble row offers the modes, and a
 * second row, shown under a ruler, offers preset values for time or distance. onCreateView builds
 * both rows from the overview's current mode and value. The click handlers either open and close
 * the value row or pass a chosen mode and value to the overview through setTrainingMode, closing
 * the dialog with hideModusDialog. setOverview must be called before the view is created, since
 * onCreateView reads the overview without a null check.
 */
package de.zalnenia.frontend.activities.overview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import de.zalnenia.R;
import de.zalnenia.frontend.ErgoOnClickListener;
import de.zalnenia.frontend.activities.ErgoDialogFragment;
import de.zalnenia.frontend.custumviews.Bubble;
import de.zalnenia.frontend.custumviews.DialogHeader;
import de.zalnenia.frontend.custumviews.HorizontalRuler;
import de.zalnenia.frontend.custumviews.MultiLineBubbleTable;

import timber.log.Timber;

public class ModusDialog extends ErgoDialogFragment {

    /**
     * Taken from the inflater in onCreateView so that showTimeSettings and showDistanceSettings
     * can still create bubbles later, when they run from click handlers.
     */
    private Context context;
    /**
     * Owner of the training mode. Every mode change and the closing of this dialog go through it.
     */
    private Overview overview;

    /**
     * Ruler between the two rows, always shown and hidden together with multiTable2.
     */
    private HorizontalRuler hr;
    /**
     * multiTable holds the mode bubbles. multiTable2 is the value panel, which is emptied and
     * rebuilt each time time or distance is opened.
     */
    private MultiLineBubbleTable multiTable, multiTable2;
    /**
     * Kept as fields because the click handlers and the show methods activate or deactivate these
     * bubbles after onCreateView has returned.
     */
    private Bubble bubbleDistance, bubbleTime, bubbleStandard;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.overview_dialog, container, false);

        RelativeLayout gaussBackground = view.findViewById(R.id.dialogBackground);
        gaussBackground.setBackgroundResource(R.drawable.background_custom_value_gauss);

        context = inflater.getContext();
        multiTable = view.findViewById(R.id.multiLineBubbleTable1);
        multiTable2 = view.findViewById(R.id.multiLineBubbleTable2);
        hr = view.findViewById(R.id.horizontalRuler1);
        final DialogHeader btns = (DialogHeader) view.findViewById(R.id.dialogHeader1);
        // Closing only asks the overview to hide the dialog, and the stored training mode stays as
        // it was.
        btns.setCloseBtnOnClickListener(new ErgoOnClickListener("close-modus-dialog") {
            @Override
            public void onClickEvent(View v) {
                overview.hideModusDialog();
            }
        });

        btns.setTitle("Trainingsmodus");
        bubbleStandard = new Bubble(inflater.getContext(), getString(R.string.standard), R.drawable.icon_circle);
        multiTable.addBubble(bubbleStandard);
        bubbleTime = new Bubble(inflater.getContext(), getString(R.string.time), R.drawable.icon_time);
        multiTable.addBubble(bubbleTime);
        bubbleDistance = new Bubble(inflater.getContext(), getString(R.string.distance), R.drawable.icon_distance);
        multiTable.addBubble(bubbleDistance);
        Bubble bubbleWorkouts = new Bubble(inflater.getContext(), getString(R.string.workouts), R.drawable.icon_interval);
        multiTable.addBubble(bubbleWorkouts);
        Bubble bubbleInterval = new Bubble(inflater.getContext(), "Interval", R.drawable.icon_interval);
        multiTable.addBubble(bubbleInterval);

        // All mode bubbles start inactive, so the checks below leave only the bubble for the
        // overview's current mode active.
        multiTable.setAllButtonsDeActive();

        // A null mode is treated like STANDARD, so an overview without a mode still shows the
        // standard bubble as selected.
        if(overview.getTrainingMode() == Overview.TrainingMode.STANDARD || overview.getTrainingMode() == null) {
            bubbleStandard.setActivated();
        }
        // For time or distance the show method both activates the mode bubble and opens the value
        // panel with the stored value highlighted.
        if(overview.getTrainingMode() == Overview.TrainingMode.TIME) {
            showTimeSettings();
        }
        if(overview.getTrainingMode() == Overview.TrainingMode.DISTANCE) {
            showDistanceSettings();
        }


        bubbleStandard.setClickListener(new ErgoOnClickListener("standard-modus-dialog") {
            @Override
            public void onClickEvent(View vie) {
                // Without an overview the click is only logged, and the bubbles stay unchanged.
                if (overview != null) {

                    // Deactivating the row first leaves the standard bubble as the only active one
                    // before setStandard stores the mode and closes the dialog.
                    multiTable.setAllButtonsDeActive();
                    bubbleStandard.setActivated();

                    hr.setVisibility(View.INVISIBLE);
                    multiTable2.setVisibility(View.INVISIBLE);

                    setStandard();
                }
                else Timber.i("overview is null");
            }
        });
        bubbleTime.setClickListener(new ErgoOnClickListener("modus-time") {
            @Override
            public void onClickEvent(View vie) {
                // Works as a toggle on the bubble's own state: an inactive time bubble opens the
                // minute panel, and an active one hides the panel and deactivates the row. Closing
                // changes only the view, and the overview keeps its mode and value.
                if(!bubbleTime.isActivated()) showTimeSettings();
                else {
                    multiTable.setAllButtonsDeActive();
                    multiTable2.setVisibility(View.INVISIBLE);
                    hr.setVisibility(View.INVISIBLE);
                    bubbleTime.setDeActivated();
                }

            }
        });
        bubbleDistance.setClickListener(new ErgoOnClickListener("modus-distance") {
            @Override
            public void onClickEvent(View vie) {
                // Same toggle as the time bubble, using the distance panel instead.
                if(!bubbleDistance.isActivated()) {
                    showDistanceSettings();
                    Timber.i("bubble distance was not activated");
                }
                else {
                    Timber.i("bubble distance was activated");
                    multiTable.setAllButtonsDeActive();
                    multiTable2.setVisibility(View.INVISIBLE);
                    hr.setVisibility(View.INVISIBLE);
                    bubbleDistance.setDeActivated();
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
        // Closes the dialog first, then stores TIME with the plain minute count. For example, the
        // 20 bubble stores 20, which is the value showTimeSettings later compares to highlight
        // that bubble.
        overview.hideModusDialog();
        overview.setTrainingMode(Overview.TrainingMode.TIME, Minuten);
        Timber.i("Time set on " + Minuten + " minutes.");
    }

    /**
     * Diese Funktion wird von den Buttons aufgerufen. Sie nutzt die übergeben Werte, um den
     * neuen Trainingsmodus zu setzen.
     * @param m Distanz in Metern als Integer
     */
    private void setDistance(int m) {
        // Stores the distance in meters, so the 2 km bubble passes 2000. The dialog is closed
        // before the mode is set.
        overview.hideModusDialog();
        overview.setTrainingMode(Overview.TrainingMode.DISTANCE, m);
        Timber.i("Distance set on " + m + " minutes.");
    }

    /**
     * Diese Funktion setzt den Modus zurück auf Standard.
     */
    private void setStandard()   {
        overview.hideModusDialog();
        // STANDARD carries no value, so 0 is passed along with it.
        overview.setTrainingMode(Overview.TrainingMode.STANDARD, 0);
        Timber.i("Distance set on standard.");
    }

    /**
     * Diese Funktion generiert die Buttons für den Zeit Trainingsmodus
     */
    private void showTimeSettings() {
        // Opens the panel and ruler and makes the time bubble the only active mode bubble.
        multiTable2.setVisibility(View.VISIBLE);
        multiTable.setAllButtonsDeActive();

        hr.setVisibility(View.VISIBLE);
        bubbleTime.setActivated();

        // Clearing first makes every call rebuild the panel, so reopening it does not add a second
        // set of minute bubbles.
        multiTable2.deleteAllBubbles();

        Bubble bubble1 = new Bubble(context);
        bubble1.setInBubbleText("5");
        bubble1.setInBubbleTextSmall("min");
        bubble1.setClickListener(new ErgoOnClickListener("5-min-bubble") {
            @Override
            public void onClickEvent(View vie) {
                setTime(5);
            }
        });
        // A bubble is highlighted when the stored value equals its minutes. With a stored 45, only
        // the 45 bubble is activated.
        if(overview.getTrainingModeValue() == 5) bubble1.setActivated();
        multiTable2.addBubble(bubble1);
        final Bubble bubble2 = new Bubble(context);
        bubble2.setInBubbleText("10");
        bubble2.setInBubbleTextSmall("min");
        bubble2.setClickListener(new ErgoOnClickListener("10-min-bubble") {
            @Override
            public void onClickEvent(View view) {
                setTime(10);
            }
        });
        if(overview.getTrainingModeValue() == 10) bubble2.setActivated();
        multiTable2.addBubble(bubble2);
        final Bubble bubble3 = new Bubble(context);
        bubble3.setInBubbleText("20");
        bubble3.setInBubbleTextSmall("min");
        bubble3.setClickListener(new ErgoOnClickListener("20-min-bubble") {
            @Override
            public void onClickEvent(View view) {
                setTime(20);
            }
        });
        if(overview.getTrainingModeValue() == 20) bubble3.setActivated();
        multiTable2.addBubble(bubble3);
        final Bubble bubble4 = new Bubble(context);
        bubble4.setInBubbleText("30");
        bubble4.setInBubbleTextSmall("min");
        bubble4.setClickListener(new ErgoOnClickListener("30-min-bubble") {
            @Override
            public void onClickEvent(View view) {
                setTime(30);
            }
        });
        if(overview.getTrainingModeValue() == 30) bubble4.setActivated();
        multiTable2.addBubble(bubble4);
        final Bubble bubble5 = new Bubble(context);
        bubble5.setInBubbleText("45");
        bubble5.setInBubbleTextSmall("min");
        bubble5.setClickListener(new ErgoOnClickListener("45-min-bubble") {
            @Override
            public void onClickEvent(View view) {
                setTime(45);
            }
        });
        if(overview.getTrainingModeValue() == 45) bubble5.setActivated();
        multiTable2.addBubble(bubble5);
        final Bubble bubble6 = new Bubble(context);
        bubble6.setInBubbleText("60");
        bubble6.setInBubbleTextSmall("min");
        bubble6.setClickListener(new ErgoOnClickListener("60-min-bubble") {
            @Override
            public void onClickEvent(View view) {
                setTime(60);
            }
        });
        if(overview.getTrainingModeValue() == 60) bubble6.setActivated();
        multiTable2.addBubble(bubble6);
        final Bubble bubble7 = new Bubble(context);
        bubble7.setInBubbleText("90");
        bubble7.setInBubbleTextSmall("min");
        bubble7.setClickListener(new ErgoOnClickListener("90-min-bubble") {
            @Override
            public void onClickEvent(View view) {
                setTime(90);
            }
        });
        if(overview.getTrainingModeValue() == 90) bubble7.setActivated();
        multiTable2.addBubble(bubble7);
        final Bubble bubble8 = new Bubble(context);
        // The last bubble is added disabled and gets no click listener.
        bubble8.setInBubbleText("C");
        bubble8.setDisabled();
        multiTable2.addBubble(bubble8);
    }
    /**
     * Diese Funktion generiert die Buttons für den Distanz Trainingsmodus
     */
    private void showDistanceSettings() {

        // Same layout steps as the time panel, with the distance bubble made the active mode
        // bubble.
        hr.setVisibility(View.VISIBLE);
        multiTable2.setVisibility(View.VISIBLE);
        multiTable.setAllButtonsDeActive();
        bubbleDistance.setActivated();

        // Cleared for the same reason as in showTimeSettings, so repeated opening does not stack
        // bubbles.
        multiTable2.deleteAllBubbles();
        final Bubble bubble1 = new Bubble(context);
        bubble1.setInBubbleText("500");
        bubble1.setInBubbleTextSmall("m");
        bubble1.setClickListener(new ErgoOnClickListener("500-m-bubble") {
            @Override
            public void onClickEvent(View view) {
                setDistance(500);
            }
        });
        // Highlighting compares the stored value in meters with the bubble's meters. A stored 500
        // activates this first bubble.
        if(overview.getTrainingModeValue() == 500) bubble1.setActivated();
        multiTable2.addBubble(bubble1);
        final Bubble bubble2 = new Bubble(context);
        // From 1000 m upward the label shows kilometres while the click passes meters. The "1 km"
        // bubble calls setDistance(1000).
        bubble2.setInBubbleText("1");
        bubble2.setInBubbleTextSmall("km");
        bubble2.setClickListener(new ErgoOnClickListener("1000-m-bubble") {
            @Override
            public void onClickEvent(View view) {
                setDistance(1000);
            }
        });
        if(overview.getTrainingModeValue() == 1000)  bubble2.setActivated();
        multiTable2.addBubble(bubble2);
        final Bubble bubble3 = new Bubble(context);
        bubble3.setInBubbleText("2");
        bubble3.setInBubbleTextSmall("km");
        bubble3.setClickListener(new ErgoOnClickListener("2000-m-bubble") {
            @Override
            public void onClickEvent(View view) {
                setDistance(2000);
            }
        });
        if(overview.getTrainingModeValue() == 2000) bubble3.setActivated();
        multiTable2.addBubble(bubble3);
        final Bubble bubble4 = new Bubble(context);
        bubble4.setInBubbleText("5");
        bubble4.setInBubbleTextSmall("km");
        bubble4.setClickListener(new ErgoOnClickListener("5000-m-bubble") {
            @Override
            public void onClickEvent(View view) {
                setDistance(5000);
            }
        });
        if(overview.getTrainingModeValue() == 5000)     bubble4.setActivated();
        multiTable2.addBubble(bubble4);
        final Bubble bubble5 = new Bubble(context);
        bubble5.setInBubbleText("10");
        bubble5.setInBubbleTextSmall("km");
        bubble5.setClickListener(new ErgoOnClickListener("10000-m-bubble") {
            @Override
            public void onClickEvent(View view) {
                setDistance(10000);
            }
        });
        // A stored 10000 activates the "10 km" bubble, in the same way for each preset below.
        if(overview.getTrainingModeValue() == 10000)        bubble5.setActivated();
        multiTable2.addBubble(bubble5);
        final Bubble bubble6 = new Bubble(context);
        bubble6.setInBubbleText("15");
        bubble6.setInBubbleTextSmall("km");
        bubble6.setClickListener(new ErgoOnClickListener("15000-m-bubble") {
            @Override
            public void onClickEvent(View view) {
                setDistance(15000);
            }
        });
        if(overview.getTrainingModeValue() == 15000)       bubble6.setActivated();
        multiTable2.addBubble(bubble6);
        final Bubble bubble7 = new Bubble(context);
        bubble7.setInBubbleText("20");
        bubble7.setInBubbleTextSmall("km");
        bubble7.setClickListener(new ErgoOnClickListener("20000-m-bubble") {
            @Override
            public void onClickEvent(View view) {
                setDistance(20000);
            }
        });
        if(overview.getTrainingModeValue() == 20000)       bubble7.setActivated();
        multiTable2.addBubble(bubble7);
        final Bubble bubble8 = new Bubble(context);
        bubble8.setInBubbleText("C");
        bubble8.setDisabled();
        multiTable2.addBubble(bubble8);
    }



    public void setBackground(Bitmap image) {
    }

    public void doNothing(View view) {
    }


    public void setBackground(BitmapDrawable image) {

    }

    /**
     * Must be called before the dialog's view is created, because onCreateView and every handler
     * read this reference.
     */
    public void setOverview(Overview over) {
        this.overview = over;
    }
}
