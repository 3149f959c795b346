/*
 * Gives typed access to the sixteen child views of all_stats_layout plus its root LinearLayout.
 * Callers reach it through inflate, which always inflates detached and attaches only on request,
 * or through bind with a root inflated elsewhere. bind resolves children in a fixed order and
 * aborts at the first absent id, so a partially built binding is never returned. The root is
 * exposed twice, through getRoot and through weeklyView, and both point to the same object.
 */
package de.zalnenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.zalnenia.R;

/**
 * ViewBinding for the all_stats_layout layout
 */

public final class AllStatsLayoutBinding implements ViewBinding {
    /**
     * Private, so the root is handed out only through getRoot.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView coachDesc;

    @NonNull
    public final ImageView coachIcon;

    @NonNull
    public final TextView distance;

    @NonNull
    public final TextView distanceDesc;

    @NonNull
    public final ImageView distanceIcon;

    @NonNull
    public final TextView durationDesc;

    @NonNull
    public final ImageView durationIcon;

    @NonNull
    public final TextView kcal;

    @NonNull
    public final TextView kcalDesc;

    @NonNull
    public final ImageView kcalIcon;

    @NonNull
    public final LinearLayout llCal;

    @NonNull
    public final LinearLayout llCoach;

    @NonNull
    public final LinearLayout llHours;

    @NonNull
    public final LinearLayout llKm;

    @NonNull
    public final TextView rating;

    @NonNull
    public final TextView time;

    /**
     * Not a child: bind fills it with the root itself, so any change made through weeklyView also
     * changes the view that getRoot returns.
     */
    @NonNull
    public final LinearLayout weeklyView;

    /**
     * Argument order follows the field order and must match the single call in bind exactly.
     * Several neighbouring parameters share a type, so a swap would still compile and would
     * silently bind, for example, kcal to kcalDesc.
     */
    private AllStatsLayoutBinding(@NonNull LinearLayout rootView, @NonNull TextView coachDesc,
                                  @NonNull ImageView coachIcon, @NonNull TextView distance,
                                  @NonNull TextView distanceDesc, @NonNull ImageView distanceIcon,
                                  @NonNull TextView durationDesc, @NonNull ImageView durationIcon,
                                  @NonNull TextView kcal, @NonNull TextView kcalDesc,
                                  @NonNull ImageView kcalIcon, @NonNull LinearLayout llCal,
                                  @NonNull LinearLayout llCoach, @NonNull LinearLayout llHours,
                                  @NonNull LinearLayout llKm, @NonNull TextView rating,
                                  @NonNull TextView time, @NonNull LinearLayout weeklyView) {
        this.rootView = rootView;
        this.coachDesc = coachDesc;
        this.coachIcon = coachIcon;
        this.distance = distance;
        this.distanceDesc = distanceDesc;
        this.distanceIcon = distanceIcon;
        this.durationDesc = durationDesc;
        this.durationIcon = durationIcon;
        this.kcal = kcal;
        this.kcalDesc = kcalDesc;
        this.kcalIcon = kcalIcon;
        this.llCal = llCal;
        this.llCoach = llCoach;
        this.llHours = llHours;
        this.llKm = llKm;
        this.rating = rating;
        this.time = time;
        this.weeklyView = weeklyView;
    }

    @NonNull
    public static AllStatsLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static AllStatsLayoutBinding inflate(@NonNull LayoutInflater inflater,
                                                @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater is told not to attach so that bind receives the inflated root rather than
        // the parent. When attachToParent is true, parent must not be null, because addView is
        // then called on it.
        View root = inflater.inflate(R.layout.all_stats_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static AllStatsLayoutBinding bind(@NonNull View rootView) {
        int id;
        // A break from this labeled block skips the remaining lookups and the constructor, and id
        // then holds the last id tried, which is the missing one. For instance, if every view up
        // to distance_desc is present and distance_icon is absent, id equals R.id.distance_icon at
        // the break.
        missingId: {
            id = R.id.coach_desc;
            TextView coachDesc = ViewBindings.findChildViewById(rootView, id);
            if (coachDesc == null) {
                break missingId;
            }

            id = R.id.coach_icon;
            ImageView coachIcon = ViewBindings.findChildViewById(rootView, id);
            if (coachIcon == null) {
                break missingId;
            }

            id = R.id.distance;
            TextView distance = ViewBindings.findChildViewById(rootView, id);
            if (distance == null) {
                break missingId;
            }

            id = R.id.distance_desc;
            TextView distanceDesc = ViewBindings.findChildViewById(rootView, id);
            if (distanceDesc == null) {
                break missingId;
            }

            id = R.id.distance_icon;
            ImageView distanceIcon = ViewBindings.findChildViewById(rootView, id);
            if (distanceIcon == null) {
                break missingId;
            }

            id = R.id.duration_desc;
            TextView durationDesc = ViewBindings.findChildViewById(rootView, id);
            if (durationDesc == null) {
                break missingId;
            }

            id = R.id.duration_icon;
            ImageView durationIcon = ViewBindings.findChildViewById(rootView, id);
            if (durationIcon == null) {
                break missingId;
            }

            id = R.id.kcal;
            TextView kcal = ViewBindings.findChildViewById(rootView, id);
            if (kcal == null) {
                break missingId;
            }

            id = R.id.kcal_desc;
            TextView kcalDesc = ViewBindings.findChildViewById(rootView, id);
            if (kcalDesc == null) {
                break missingId;
            }

            id = R.id.kcal_icon;
            ImageView kcalIcon = ViewBindings.findChildViewById(rootView, id);
            if (kcalIcon == null) {
                break missingId;
            }

            // Field names are camelCase forms of the ids, so ll_hours becomes llHours while llCal
            // and llKm keep their id spelling. A renamed id in the layout needs the matching R.id
            // reference changed here.
            id = R.id.llCal;
            LinearLayout llCal = ViewBindings.findChildViewById(rootView, id);
            if (llCal == null) {
                break missingId;
            }

            id = R.id.llCoach;
            LinearLayout llCoach = ViewBindings.findChildViewById(rootView, id);
            if (llCoach == null) {
                break missingId;
            }

            id = R.id.ll_hours;
            LinearLayout llHours = ViewBindings.findChildViewById(rootView, id);
            if (llHours == null) {
                break missingId;
            }

            id = R.id.llKm;
            LinearLayout llKm = ViewBindings.findChildViewById(rootView, id);
            if (llKm == null) {
                break missingId;
            }

            id = R.id.rating;
            TextView rating = ViewBindings.findChildViewById(rootView, id);
            if (rating == null) {
                break missingId;
            }

            id = R.id.time;
            TextView time = ViewBindings.findChildViewById(rootView, id);
            if (time == null) {
                break missingId;
            }

            // The root is cast rather than looked up, so a root of any other type fails here with
            // ClassCastException before the constructor runs.
            LinearLayout weeklyView = (LinearLayout) rootView;

            // The root is cast a second time for the private rootView field, and both casts yield
            // the same reference.
            return new AllStatsLayoutBinding((LinearLayout) rootView, coachDesc, coachIcon,
                    distance, distanceDesc, distanceIcon, durationDesc, durationIcon, kcal, kcalDesc,
                    kcalIcon, llCal, llCoach, llHours, llKm, rating, time, weeklyView);
        }
        // getResourceName gives the id's full resource name, which the exception message reports
        // in place of the bare integer.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }
}
