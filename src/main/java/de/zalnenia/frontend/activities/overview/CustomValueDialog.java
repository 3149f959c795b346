/*
 * Lets the user dial a five-digit value with a plus and a minus bubble on each digit, plus a
 * resistance level, and then hands both to the Overview to add an interval or to switch the
 * training mode. The CustomValueType passed to setType decides, when onCreateView builds the view,
 * how the digits are read and what the confirm button says. For distances the digits are plain
 * decimal places. For times they are hours, tens of minutes, minutes, tens of seconds and seconds.
 * Each digit listener changes number and currentValue together, moving currentValue by exactly the
 * amount its column moved. setOverview and setType have to be called before the view is created,
 * and the Overview is called again on confirm and on close.
 */
package de.zalnenia.frontend.activities.overview;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.zalnenia.R;
import de.zalnenia.backend.tools.LogCatcher;
import de.zalnenia.frontend.ErgoOnClickListener;
import de.zalnenia.frontend.activities.ErgoDialogFragment;
import de.zalnenia.frontend.custumviews.Bubble;
import de.zalnenia.frontend.custumviews.DialogHeader;

import java.util.Locale;

public class CustomValueDialog extends ErgoDialogFragment {
    private BitmapDrawable backgroundImage;
    /**
     * Current digit of each column, index 0 being the leftmost; the listeners wrap it within 0..9,
     * or 0..5 for the tens of minutes and tens of seconds in time mode.
     */
    private int[] number = new int[5];
    private int digits;
    /**
     * Total the digits add up to: seconds in time mode (column weights 3600, 600, 60, 10, 1) or
     * the plain decimal number in distance mode (weights 10000 down to 1); only a value above zero
     * is passed on when confirming.
     */
    private int currentValue = 0;
    /**
     * Resistance sent along with the value; onCreateView sets it to 3 and the arrow bubbles keep
     * it within 1..15.
     */
    private int currentResistance = 1;
    private View view;
    /**
     * Receives the result on confirm and hides the dialog on confirm or close; the separator and
     * suffix labels also take their context from it, so it must be set before the view is built.
     */
    private Overview overview;
    /**
     * Read both while building the layout and at click time, so it picks the digit weights, the
     * confirm label and which Overview call is made.
     */
    private CustomValueType customValueType;

    /**
     * One text view per digit column, rewritten by that column's listeners after every change.
     */
    private TextView[] numberText = new TextView[5];
    private Bubble bubble1Plus;
    private TextView resistanceText;

    @Override
    public View onCreateView(LayoutInflater inflator, ViewGroup parrent, Bundle savedInstanceState) {
        view = inflator.inflate(R.layout.overview_custom_value_dialog, parrent, false);
        // Setting an empty click listener makes the root clickable, so taps on the dialog body are
        // taken by this no-op handler rather than falling through to what lies behind it.
        view.setOnClickListener(new ErgoOnClickListener() {
            @Override
            public void onClickEvent(View v) {
                //NOP
            }
        });

        RelativeLayout background = (RelativeLayout) view.findViewById(R.id.dialogBackground);
        background.setBackgroundResource(R.drawable.background_custom_value_gauss);

        DialogHeader dialogHeader = (DialogHeader) view.findViewById(R.id.dialogHeader1);
        dialogHeader.setCloseBtnOnClickListener(new ErgoOnClickListener("close-custom-value-dialog") {
            @Override
            public void onClickEvent(View v) {
                overview.hideCustomValueDialog();
            }
        });
        // Interval types add a step to a workout and get the add-interval label; plain TIME and
        // DISTANCE get the start label.
        if (isInterval(customValueType)) {
            dialogHeader.setBtnRight(getString(R.string.add_interval));
        } else {
            dialogHeader.setBtnRight(getString(R.string.start));
        }
        dialogHeader.getBtnRight().setOnClickListener(new ErgoOnClickListener("dialog_header") {
            @Override
            public void onClickEvent(View v) {
                // A zero value skips the dispatch entirely. Interval types go to
                // addIntervalToWorkout and the plain modes to setTrainingMode, each logging a
                // breadcrumb that carries the value.
                if (currentValue > 0) {
                    switch (customValueType) {
                        case TIME_INTERVAL:
                            LogCatcher.dropBreadCrump(LogCatcher.BreadCrump.CLICK, "time-interval-add", "custom-value-dialog", currentValue);
                            overview.addIntervalToWorkout(Overview.TrainingMode.TIME_INTERVAL, currentValue, currentResistance);
                            break;
                        case REST_INTERVAL:
                            LogCatcher.dropBreadCrump(LogCatcher.BreadCrump.CLICK, "rest-interval-add", "custom-value-dialog", currentValue);
                            overview.addIntervalToWorkout(Overview.TrainingMode.REST_INTERVAL, currentValue, currentResistance);
                            break;
                        case DISTANCE_INTERVAL:
                            LogCatcher.dropBreadCrump(LogCatcher.BreadCrump.CLICK, "distance-interval-add", "custom-value-dialog", currentValue);
                            overview.addIntervalToWorkout(Overview.TrainingMode.DISTANCE_INTERVAL, currentValue, currentResistance);
                            break;
                        case TIME:
                            LogCatcher.dropBreadCrump(LogCatcher.BreadCrump.CLICK, "time-interval-mode", "custom-value-dialog", currentValue);
                            overview.setTrainingMode(Overview.TrainingMode.TIME, currentValue, currentResistance);
                            break;
                        case DISTANCE:
                            LogCatcher.dropBreadCrump(LogCatcher.BreadCrump.CLICK, "distance-interval-mode", "custom-value-dialog", currentValue);
                            overview.setTrainingMode(Overview.TrainingMode.DISTANCE, currentValue, currentResistance);
                            break;
                    }
                }
                // Outside the value check, so confirming closes the dialog even when nothing was
                // sent.
                overview.hideCustomValueDialog();
            }
        });

        LinearLayout contentLayout = (LinearLayout) view.findViewById(R.id.content_layout);

        // Five columns, matching the fixed size of number and numberText.
        digits = 5;

        for (int i = 0; i < digits; i++) {
            // Distance puts the resource separator before the third digit, giving two digits,
            // separator, three digits, and then the m suffix added after the loop.
            if (isDistance(customValueType)) if (i == 2) {
                TextView colonText = new TextView(overview.getApplicationContext());
                colonText.setText(getResources().getString(R.string.number_separator));
                colonText.setTextSize(100);
                colonText.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
                colonText.setTextColor(getResources().getColor(R.color.white));
                colonText.setGravity(Gravity.CENTER);
                contentLayout.addView(colonText);
            }

            // Time puts colons before the second and fourth digits, giving the form H:MM:SS.
            if (isTime(customValueType)) if (i == 1 || i == 3) {
                TextView colonText = new TextView(overview.getApplicationContext());
                colonText.setText(":");
                colonText.setTextSize(100);
                colonText.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
                colonText.setTextColor(getResources().getColor(R.color.white));
                colonText.setGravity(Gravity.CENTER);
                contentLayout.addView(colonText);
            }

            number[i] = 0;
            numberText[i] = new TextView(view.getContext());

            LinearLayout layH = new LinearLayout(view.getContext());
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Negative side margins let neighbouring columns overlap so the digits sit close
            // together.
            layoutParams.leftMargin = -50;
            layoutParams.rightMargin = -80;
            layH.setLayoutParams(layoutParams);
            layH.setGravity(Gravity.CENTER);
            layH.setOrientation(LinearLayout.VERTICAL);

            Bubble bubble1Plus = new Bubble(view.getContext());
            Bubble bubble1Minus = new Bubble(view.getContext());

            bubble1Plus.setTag(i);
            bubble1Minus.setTag(i);

            // Effectively final copy of the loop index for the anonymous listeners to capture;
            // each pair of bubbles therefore always edits its own column.
            final int finalI = i;
            bubble1Plus.setOnClickListener(new ErgoOnClickListener("plus-custom-value") {
                @Override
                public void onClickEvent(View v) {
                    number[finalI]++;

                    // A distance column has weight 10^(4-i). Stepping past 9 wraps to 0 and takes
                    // back the nine steps added before, e.g. column 1 at 9 goes to 0 and
                    // currentValue drops by 9*1000 = 9000.
                    if (isDistance(customValueType)) {
                        if (number[finalI] > 9) {
                            number[finalI] = 0;
                            currentValue = (int) (currentValue - 9 * Math.pow(10, digits - 1 - finalI));
                        } else {
                            currentValue = (int) (currentValue + Math.pow(10, digits - 1 - finalI));
                        }
                    } else if (isTime(customValueType)) {
                        // Time columns have their own weight and top digit: hours 3600 up to 9,
                        // tens of minutes 600 up to 5, minutes 60 up to 9, tens of seconds 10 up
                        // to 5, seconds 1 up to 9. Wrapping subtracts top digit times weight, e.g.
                        // tens of minutes going from 5 to 0 removes 5*600 = 3000 seconds.
                        if (finalI == 0) {
                            if (number[finalI] > 9) {
                                currentValue = currentValue - 9 * 3600;
                                number[finalI] = 0;
                            } else {
                                currentValue = currentValue + 3600;
                            }
                        }

                        if (finalI == 1) {
                            if (number[finalI] > 5) {
                                currentValue = currentValue - 5 * 600;
                                number[finalI] = 0;
                            } else {
                                currentValue = currentValue + 600;
                            }
                        }

                        if (finalI == 2) {
                            if (number[finalI] > 9) {
                                currentValue = currentValue - 9 * 60;
                                number[finalI] = 0;
                            } else {
                                currentValue = currentValue + 60;
                            }
                        }

                        if (finalI == 3) {
                            if (number[finalI] > 5) {
                                currentValue = currentValue - 5 * 10;
                                number[finalI] = 0;
                            } else {
                                currentValue = currentValue + 10;
                            }
                        }

                        if (finalI == 4) {
                            if (number[finalI] > 9) {
                                currentValue = currentValue - 9;
                                number[finalI] = 0;
                            } else {
                                currentValue = currentValue + 1;
                            }
                        }

                    }
                    // Only this column's text is redrawn; the other columns are unaffected by a
                    // step here.
                    numberText[finalI].setText(number[finalI] + "");
                }
            });

            bubble1Minus.setOnClickListener(new ErgoOnClickListener("minus-costum-value") {
                @Override
                public void onClickEvent(View v) {
                    number[finalI]--;
                    // Mirror of the plus case: going below 0 wraps to 9 and adds nine steps, e.g.
                    // distance column 4 going from 0 to 9 adds 9 to currentValue.
                    if (isDistance(customValueType)) {
                        if (number[finalI] < 0) {
                            number[finalI] = 9;
                            currentValue = (int) (currentValue + 9 * Math.pow(10, digits - 1 - finalI));
                        } else {
                            currentValue = (int) (currentValue - Math.pow(10, digits - 1 - finalI));
                        }
                    }
                    if (isTime(customValueType)) {
                        // Time columns wrap downward to their top digit with the same weights as
                        // the plus listener, e.g. tens of seconds going from 0 to 5 adds 5*10 = 50
                        // seconds.
                        if (finalI == 0) {
                            if (number[finalI] < 0) {
                                currentValue = currentValue + 9 * 3600;
                                number[finalI] = 9;
                            } else {
                                currentValue = currentValue - 3600;
                            }
                        }

                        if (finalI == 1) {
                            if (number[finalI] < 0) {
                                currentValue = currentValue + 5 * 600;
                                number[finalI] = 5;
                            } else {
                                currentValue = currentValue - 600;
                            }
                        }

                        if (finalI == 2) {
                            if (number[finalI] < 0) {
                                currentValue = currentValue + 9 * 60;
                                number[finalI] = 9;
                            } else {
                                currentValue = currentValue - 60;
                            }
                        }

                        if (finalI == 3) {
                            if (number[finalI] < 0) {
                                currentValue = currentValue + 5 * 10;
                                number[finalI] = 5;
                            } else {
                                currentValue = currentValue - 10;
                            }
                        }

                        if (finalI == 4) {
                            if (number[finalI] < 0) {
                                currentValue = currentValue + 9;
                                number[finalI] = 9;
                            } else {
                                currentValue = currentValue - 1;
                            }
                        }
                    }
                    numberText[finalI].setText(number[finalI] + "");

                }
            });

            bubble1Plus.setImage(R.drawable.icon_plus);
            bubble1Minus.setImage(R.drawable.icon_minus);

            layH.addView(bubble1Plus);

            numberText[i].setText(number[i] + "");
            numberText[i].setTextSize(100);
            numberText[i].setTextColor(getResources().getColor(R.color.white));
            numberText[i].setGravity(Gravity.CENTER);

            layH.addView(numberText[i]);
            layH.addView(bubble1Minus);

            contentLayout.addView(layH);
        }

        // Unit suffix after the last digit column, shown in distance mode only.
        if (isDistance(customValueType)) {
            TextView mText = new TextView(overview.getApplicationContext());
            mText.setText("m");
            mText.setTextSize(100);
            mText.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            mText.setTextColor(getResources().getColor(R.color.white));
            mText.setGravity(Gravity.CENTER);
            contentLayout.addView(mText);
        }

        // Every build restarts the resistance at 3, overriding the field's initial 1.
        currentResistance = 3;
        resistanceText = new TextView(view.getContext());

        LinearLayout layV = new LinearLayout(view.getContext());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = 20;
        layoutParams.rightMargin = -35;
        layV.setLayoutParams(layoutParams);
        layV.setGravity(Gravity.CENTER);
        layV.setOrientation(LinearLayout.VERTICAL);

        Bubble bubble1Plus = new Bubble(view.getContext());
        Bubble bubble1Minus = new Bubble(view.getContext());

        // The resistance column uses its own arrow bubbles, with no link to the digit columns or
        // to currentValue.
        bubble1Plus.setOnClickListener(new ErgoOnClickListener("custom-value-plus-button") {
            @Override
            public void onClickEvent(View v) {
                // Capped at 15; further taps only redraw and log the same value.
                currentResistance = Math.min(currentResistance + 1, 15);
                // Formatted with a fixed German locale, so the digits do not depend on the device
                // locale.
                resistanceText.setText(String.format(Locale.GERMANY, "%d", currentResistance));
                LogCatcher.dropBreadCrump(LogCatcher.BreadCrump.CLICK, "plus-resistance", "custom-value-dialog", currentResistance);
            }
        });

        bubble1Minus.setOnClickListener(new ErgoOnClickListener("custom-minus-button") {
            @Override
            public void onClickEvent(View v) {
                // Floored at 1, so the value sent on confirm is always between 1 and 15.
                currentResistance = Math.max(currentResistance - 1, 1);
                resistanceText.setText(String.format(Locale.GERMANY, "%d", currentResistance));
                LogCatcher.dropBreadCrump(LogCatcher.BreadCrump.CLICK, "plus-resistance", "custom-value-dialog", currentResistance);
            }
        });

        bubble1Plus.setImage(R.drawable.icon_arrow_up);
        bubble1Minus.setImage(R.drawable.icon_arrow_down);

        layV.addView(bubble1Plus);

        resistanceText.setText(currentResistance + "");
        resistanceText.setTextSize(100);
        resistanceText.setTextColor(getResources().getColor(R.color.white));
        resistanceText.setGravity(Gravity.CENTER);

        layV.addView(resistanceText);
        layV.addView(bubble1Minus);

        contentLayout.addView(layV);

        return view;
    }

    private boolean isInterval(CustomValueType type) {
        return type == CustomValueType.DISTANCE_INTERVAL
                || type == CustomValueType.REST_INTERVAL
                || type == CustomValueType.TIME_INTERVAL;
    }

    /**
     * REST_INTERVAL counts as both an interval and a time, so it gets the H:MM:SS layout with
     * second-based weights. A null type is false in all three helpers.
     */
    private boolean isTime(CustomValueType type) {
        return type == CustomValueType.TIME_INTERVAL
                || type == CustomValueType.TIME
                || type == CustomValueType.REST_INTERVAL;
    }

    /**
     * Only these two types use decimal place weights and the m suffix.
     */
    private boolean isDistance(CustomValueType type) {
        return type == CustomValueType.DISTANCE
                || type == CustomValueType.DISTANCE_INTERVAL;
    }

    @Override
    public View getView() {
        return view;
    }

    public void setOverview(Overview overview) {
        this.overview = overview;
    }

    /**
     * Must come before the view is created. A later change still alters how the listeners weigh
     * digits and which Overview call is made, but not the layout already built.
     */
    public void setType(CustomValueType customValueType) {
        this.customValueType = customValueType;
    }

    public enum CustomValueType {
        DISTANCE, TIME, DISTANCE_INTERVAL, TIME_INTERVAL, REST_INTERVAL
    }
}
