/*
 * Holds typed references to the views of the statistics_frag1 layout: the RelativeLayout root, a
 * BarChart and a MultiLineBubbleTableLabel. Both inflate overloads build the tree and hand it to
 * bind, which looks the children up by id. bind is the only caller of the private constructor, so
 * every instance has all fields set, and none of them changes afterwards.
 */
package de.zalnenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.github.mikephil.charting.charts.BarChart;

import de.zalnenia.R;
import de.zalnenia.frontend.custumviews.MultiLineBubbleTableLabel;

public final class StatisticsFrag1Binding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final BarChart chart;

  @NonNull
  public final RelativeLayout fragmentcontent;

  @NonNull
  public final MultiLineBubbleTableLabel multiLineBubbleTable1;

  private StatisticsFrag1Binding(@NonNull RelativeLayout rootView, @NonNull BarChart chart,
      @NonNull RelativeLayout fragmentcontent,
      @NonNull MultiLineBubbleTableLabel multiLineBubbleTable1) {
    this.rootView = rootView;
    this.chart = chart;
    this.fragmentcontent = fragmentcontent;
    this.multiLineBubbleTable1 = multiLineBubbleTable1;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static StatisticsFrag1Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StatisticsFrag1Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the root gets layout parameters from it; the inflater never
    // attaches, and addView below does so only when attachToParent is true, which then needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.statistics_frag1, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StatisticsFrag1Binding bind(@NonNull View rootView) {
    // On the first missing view, breaks out with its id for the error message.
    int id;
    missingId: {
      id = R.id.chart;
      BarChart chart = ViewBindings.findChildViewById(rootView, id);
      if (chart == null) {
        break missingId;
      }

      // The root itself serves as fragmentcontent, so this field and getRoot() return one object;
      // a root that is not a RelativeLayout throws ClassCastException here.
      RelativeLayout fragmentcontent = (RelativeLayout) rootView;

      id = R.id.multiLineBubbleTable1;
      MultiLineBubbleTableLabel multiLineBubbleTable1 = ViewBindings.findChildViewById(rootView, id);
      if (multiLineBubbleTable1 == null) {
        break missingId;
      }

      return new StatisticsFrag1Binding((RelativeLayout) rootView, chart, fragmentcontent,
          multiLineBubbleTable1);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
