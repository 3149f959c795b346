/*
 * A LinearLayout that inflates rowing_bottom_charts and places a force chart, and optionally a
 * speed chart, in force_chart_linear_layout. Stored settings decide whether the speed chart is
 * allowed and whether it is shown. When it is allowed, a switcher is inflated from a ViewStub. Its
 * left ("simple") side removes the speed chart at index 1, and its right ("advanced") side adds it
 * back. Both sides toggle the speed legend and persist the choice. clear empties both charts'
 * data, and destroyView removes all child views and drops every reference.
 */
package de.zalnenia.frontend.activities.rowing;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.zalnenia.R;
import de.zalnenia.backend.persistence.ApplicationLevelStorage;
import de.zalnenia.frontend.ErgoOnClickListener;
import de.zalnenia.frontend.activities.rowing.visualization.CustomLineChart;
import de.zalnenia.frontend.activities.rowing.visualization.CustomSpeedLineChart;
import de.zalnenia.frontend.custumviews.Switcher;

public class Charts extends LinearLayout {

    public static final String TAG = "Charts";
    CustomLineChart forceChart;
    CustomSpeedLineChart speedChart;
    Switcher switcher;
    boolean showSpeedChart;
    boolean allowSpeedChart;
    TextView seatSpeedText;
    TextView handleSpeedText;
    View seatSpeedSquare;
    View handleSpeedSquare;

    LinearLayout linearLayout;

    public Charts(Context context){
        super(context);
        LayoutInflater.from(context).inflate(R.layout.rowing_bottom_charts, this,true);

        linearLayout = findViewById(R.id.force_chart_linear_layout);

        // Both charts use weight 50 out of this sum of 100.
        linearLayout.setWeightSum(100f);

        forceChart = new CustomLineChart(context);
        // One LayoutParams instance is shared by the force chart and the speed chart, so changing
        // it affects both.
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layoutParams.weight = 50f;
        forceChart.setLayoutParams(layoutParams);

        linearLayout.addView(forceChart);

        showSpeedChart = ApplicationLevelStorage.getShowSpeedChart();
        allowSpeedChart = ApplicationLevelStorage.getSpeedChartAllowed();
        // A disallowed speed chart overrides the stored preference. For example, a stored
        // show=true with allowed=false still builds the force chart only.
        if(!allowSpeedChart){
            showSpeedChart =false;
        }

        if(allowSpeedChart){
            View switcherView = this.findViewById(R.id.charts_switcher);
            // Only a ViewStub is inflated. Otherwise switcher stays null and the click wiring
            // below is skipped.
            if (switcherView instanceof ViewStub) {
                ViewStub stub = (ViewStub) switcherView;
                View inflatedView = stub.inflate();
                switcher = inflatedView.findViewById(R.id.charts_switcher);
            }
        }

        // Built whenever the switch is offered, so "advanced" can show it later.
        if(allowSpeedChart) {
            speedChart = new CustomSpeedLineChart(context);
            speedChart.setLayoutParams(layoutParams);
            // Added only when shown, so the container holds either one child (force) or two
            // (force, speed); the switcher listeners rely on these counts.
            if(showSpeedChart) linearLayout.addView(speedChart);

            ViewStub stub = findViewById(R.id.stub_extend_legend);
            // Making a ViewStub visible inflates it, which is what makes the legend views below
            // findable.
            stub.setVisibility(VISIBLE);

            seatSpeedText = findViewById(R.id.seat_text);
            handleSpeedText = findViewById(R.id.handle_text);
            seatSpeedSquare = findViewById(R.id.grey_square);
            handleSpeedSquare = findViewById(R.id.white_square_2);
            // INVISIBLE hides the legend but keeps its space, so the layout does not shift when
            // advanced mode is toggled.
            if(!showSpeedChart) {
                seatSpeedText.setVisibility(INVISIBLE);
                handleSpeedText.setVisibility(INVISIBLE);
                seatSpeedSquare.setVisibility(INVISIBLE);
                handleSpeedSquare.setVisibility(INVISIBLE);
            }
        }


        // The switcher exists only when the speed chart is allowed, and in that case the speed
        // chart and legend views used by the listeners are set too.
        if(switcher!=null){
            switcher.setTextLeft(getResources().getString(R.string.simple));
            switcher.setTextRight(getResources().getString(R.string.advanced));
            switcher.setLeftOnClickListener(new ErgoOnClickListener("switcher-left") {
                @Override
                public void onClickEvent(View v) {
                    switcher.setActiveSide(Switcher.SwitcherSide.SWITCHER_LEFT);
                    // Index 1 is the speed chart because the force chart was added first. The
                    // count check makes repeated taps on simple do nothing.
                    if(linearLayout.getChildCount() >=2){
                        linearLayout.removeViewAt(1);
                    }
                    seatSpeedText.setVisibility(INVISIBLE);
                    handleSpeedText.setVisibility(INVISIBLE);
                    seatSpeedSquare.setVisibility(INVISIBLE);
                    handleSpeedSquare.setVisibility(INVISIBLE);
                    ApplicationLevelStorage.setShowSpeedChart(false);
                    showSpeedChart = false;
                }
            });

            switcher.setRightOnClickListener(new ErgoOnClickListener("switcher-right") {
                @Override
                public void onClickEvent(View v) {
                    switcher.setActiveSide(Switcher.SwitcherSide.SWITCHER_RIGHT);
                    // Adding a view that already has a parent throws IllegalStateException, so the
                    // speed chart is added only when the force chart is alone.
                    if(linearLayout.getChildCount() ==1){
                        linearLayout.addView(speedChart);
                    }
                    seatSpeedText.setVisibility(VISIBLE);
                    handleSpeedText.setVisibility(VISIBLE);
                    seatSpeedSquare.setVisibility(VISIBLE);
                    handleSpeedSquare.setVisibility(VISIBLE);
                    ApplicationLevelStorage.setShowSpeedChart(true);
                    showSpeedChart = true;
                }
            });

            // Brings the switcher above the charts in drawing order, then marks the side that
            // matches the effective showSpeedChart value.
            switcher.bringToFront();
            if(!showSpeedChart)
                switcher.setActiveSide(Switcher.SwitcherSide.SWITCHER_LEFT);
            else
                switcher.setActiveSide(Switcher.SwitcherSide.SWITCHER_RIGHT);
        }
    }

    /**
     * The speed chart is null when not allowed, hence the separate checks.
     */
    public void clear() {
        if(forceChart!=null)
            forceChart.clear();
        if(speedChart!=null)
            speedChart.clear();
    }

    /**
     * linearLayout and forceChart are used without null checks and are nulled at the end, so this
     * runs once per instance. The child views are removed before the references are dropped.
     */
    public void destroyView(){
        if(switcher!=null){
            switcher.removeAllViews();
        }
        linearLayout.removeAllViews();
        forceChart.removeAllViews();
        if(speedChart!=null)
            speedChart.removeAllViews();
        removeAllViews();

        switcher=null;
        linearLayout=null;
        forceChart=null;
        speedChart =null;
        seatSpeedText =null;
        handleSpeedText =null;
        seatSpeedSquare =null;
        handleSpeedSquare =null;
    }
}
