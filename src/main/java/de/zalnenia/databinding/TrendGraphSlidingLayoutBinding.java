/*
 * Binds the trend_graph_sliding_layout: an MPAndroidChart BarChart, two TextViews and two
 * ImageViews named lastWeek and nextWeek, inside nested ConstraintLayouts. Instances come from
 * inflate, which delegates to bind, or from bind called directly. bind checks seven child IDs in
 * field order and takes backgroundLayout from the root itself instead of a lookup.
 */
package de.zalnenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.github.mikephil.charting.charts.BarChart;

import de.zalnenia.R;

public final class TrendGraphSlidingLayoutBinding implements ViewBinding {
    @NonNull private final ConstraintLayout rootView;

    @NonNull public final TextView axisTitle;

    /**
     * Same object as rootView; bind sets it by casting the root, not by ID.
     */
    @NonNull public final ConstraintLayout backgroundLayout;

    @NonNull public final BarChart chartTrendGraph;

    @NonNull public final ConstraintLayout clBarChart;

    @NonNull public final TextView graphTitleTrend;

    @NonNull public final ImageView lastWeek;

    @NonNull public final ImageView nextWeek;

    /**
     * Found by ID among the descendants, so it is a different view from both the root and
     * backgroundLayout, even though all three are ConstraintLayouts.
     */
    @NonNull public final ConstraintLayout trendGraphSlider;

    private TrendGraphSlidingLayoutBinding(@NonNull ConstraintLayout rootView,
            @NonNull TextView axisTitle, @NonNull ConstraintLayout backgroundLayout,
            @NonNull BarChart chartTrendGraph, @NonNull ConstraintLayout clBarChart,
            @NonNull TextView graphTitleTrend, @NonNull ImageView lastWeek,
            @NonNull ImageView nextWeek, @NonNull ConstraintLayout trendGraphSlider) {
        this.rootView = rootView;
        this.axisTitle = axisTitle;
        this.backgroundLayout = backgroundLayout;
        this.chartTrendGraph = chartTrendGraph;
        this.clBarChart = clBarChart;
        this.graphTitleTrend = graphTitleTrend;
        this.lastWeek = lastWeek;
        this.nextWeek = nextWeek;
        this.trendGraphSlider = trendGraphSlider;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static TrendGraphSlidingLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static TrendGraphSlidingLayoutBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot stays false so the inflated root is returned; the manual addView below
        // needs a non-null parent when attachToParent is true.
        View root = inflater.inflate(R.layout.trend_graph_sliding_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static TrendGraphSlidingLayoutBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            // axisTitle is checked before the root cast below, so a missing axisTitle is reported
            // even when the root type is also wrong.
            id = R.id.axisTitle;
            TextView axisTitle = ViewBindings.findChildViewById(rootView, id);
            if (axisTitle == null) {
                break missingId;
            }

            // Cast with no null check, between two lookups: a root that is not a ConstraintLayout
            // throws ClassCastException here, after axisTitle was found but before chartTrendGraph
            // is searched.
            ConstraintLayout backgroundLayout = (ConstraintLayout) rootView;

            id = R.id.chartTrendGraph;
            // The generic lookup casts to BarChart, so a view of another class with this ID throws
            // ClassCastException instead of reaching the missing-ID path.
            BarChart chartTrendGraph = ViewBindings.findChildViewById(rootView, id);
            if (chartTrendGraph == null) {
                break missingId;
            }

            id = R.id.clBarChart;
            ConstraintLayout clBarChart = ViewBindings.findChildViewById(rootView, id);
            if (clBarChart == null) {
                break missingId;
            }

            id = R.id.graphTitleTrend;
            TextView graphTitleTrend = ViewBindings.findChildViewById(rootView, id);
            if (graphTitleTrend == null) {
                break missingId;
            }

            id = R.id.lastWeek;
            ImageView lastWeek = ViewBindings.findChildViewById(rootView, id);
            if (lastWeek == null) {
                break missingId;
            }

            id = R.id.nextWeek;
            ImageView nextWeek = ViewBindings.findChildViewById(rootView, id);
            if (nextWeek == null) {
                break missingId;
            }

            id = R.id.trendGraphSlider;
            ConstraintLayout trendGraphSlider = ViewBindings.findChildViewById(rootView, id);
            if (trendGraphSlider == null) {
                break missingId;
            }

            // The root is cast a second time here and passed both as the root and as
            // backgroundLayout.
            return new TrendGraphSlidingLayoutBinding((ConstraintLayout) rootView, axisTitle,
                    backgroundLayout, chartTrendGraph, clBarChart, graphTitleTrend, lastWeek,
                    nextWeek, trendGraphSlider);
        }
        // Names the first missing ID. For example, with clBarChart and nextWeek both absent,
        // chartTrendGraph passes, clBarChart breaks out, and clBarChart is what gets reported.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
