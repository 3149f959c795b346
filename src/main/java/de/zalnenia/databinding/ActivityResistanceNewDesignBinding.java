/*
 * Holds typed references to the 26 child views of the activity_resistance_new_design layout, plus
 * its ConstraintLayout root, so callers use fields instead of repeated lookups. Either inflate
 * overload builds the view tree and passes its root to bind. bind looks up each required child by
 * ID in a fixed order and stops at the first one that is absent. Otherwise it hands all references
 * to the private constructor, and the resulting object is read only through getRoot and the public
 * final fields.
 */
package de.zalnenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.github.mikephil.charting.charts.BarChart;

import de.zalnenia.R;

/**
 * The constructor is private, so instances come only from bind; every field is final and set once
 * there, so a binding cannot be pointed at another tree, and a new view hierarchy needs a new
 * inflate or bind call.
 */
public final class ActivityResistanceNewDesignBinding implements ViewBinding {
  /**
   * Kept private and reached through getRoot; bind casts the incoming view to this type, so a
   * layout whose root is of another class fails with ClassCastException, but only after every
   * child has been found.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button addValues;

  @NonNull
  public final TextView backBtn;

  /**
   * BarChart comes from the MPAndroidChart library; bind only requires that a view of this class
   * exists under R.id.chart.
   */
  @NonNull
  public final BarChart chart;

  @NonNull
  public final Button create;

  @NonNull
  public final LinearLayout currentResistanceLayout;

  @NonNull
  public final TextView currentResistanceText;

  @NonNull
  public final TextView fetchData;

  @NonNull
  public final EditText forwardResistanceVal;

  @NonNull
  public final Guideline guidelineCenter;

  @NonNull
  public final Button increaseResistanceButton;

  @NonNull
  public final ProgressBar loadingChartContent;

  @NonNull
  public final TextView machineToTablet;

  @NonNull
  public final TextView pushListFirebase;

  @NonNull
  public final TextView readDataFirebase;

  @NonNull
  public final Button reduceResistanceButton;

  @NonNull
  public final RelativeLayout resistanceLayout;

  @NonNull
  public final RecyclerView rvChartValues;

  @NonNull
  public final TextView tabletToMachine;

  @NonNull
  public final TextView tvExport;

  @NonNull
  public final TextView tvFetch;

  @NonNull
  public final TextView tvFetchList;

  @NonNull
  public final TextView tvResistance;

  @NonNull
  public final TextView tvStore;

  @NonNull
  public final TextView tvStoreList;

  @NonNull
  public final EditText xValue;

  @NonNull
  public final EditText yValue;

  /**
   * Does no lookups or null checks of its own; it relies on bind having already rejected any
   * absent view, which is why it is private.
   */
  private ActivityResistanceNewDesignBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button addValues, @NonNull TextView backBtn, @NonNull BarChart chart,
      @NonNull Button create, @NonNull LinearLayout currentResistanceLayout,
      @NonNull TextView currentResistanceText, @NonNull TextView fetchData,
      @NonNull EditText forwardResistanceVal, @NonNull Guideline guidelineCenter,
      @NonNull Button increaseResistanceButton, @NonNull ProgressBar loadingChartContent,
      @NonNull TextView machineToTablet, @NonNull TextView pushListFirebase,
      @NonNull TextView readDataFirebase, @NonNull Button reduceResistanceButton,
      @NonNull RelativeLayout resistanceLayout, @NonNull RecyclerView rvChartValues,
      @NonNull TextView tabletToMachine, @NonNull TextView tvExport, @NonNull TextView tvFetch,
      @NonNull TextView tvFetchList, @NonNull TextView tvResistance, @NonNull TextView tvStore,
      @NonNull TextView tvStoreList, @NonNull EditText xValue, @NonNull EditText yValue) {
    this.rootView = rootView;
    this.addValues = addValues;
    this.backBtn = backBtn;
    this.chart = chart;
    this.create = create;
    this.currentResistanceLayout = currentResistanceLayout;
    this.currentResistanceText = currentResistanceText;
    this.fetchData = fetchData;
    this.forwardResistanceVal = forwardResistanceVal;
    this.guidelineCenter = guidelineCenter;
    this.increaseResistanceButton = increaseResistanceButton;
    this.loadingChartContent = loadingChartContent;
    this.machineToTablet = machineToTablet;
    this.pushListFirebase = pushListFirebase;
    this.readDataFirebase = readDataFirebase;
    this.reduceResistanceButton = reduceResistanceButton;
    this.resistanceLayout = resistanceLayout;
    this.rvChartValues = rvChartValues;
    this.tabletToMachine = tabletToMachine;
    this.tvExport = tvExport;
    this.tvFetch = tvFetch;
    this.tvFetchList = tvFetchList;
    this.tvResistance = tvResistance;
    this.tvStore = tvStore;
    this.tvStoreList = tvStoreList;
    this.xValue = xValue;
    this.yValue = yValue;
  }

  /**
   * Returns the exact view bind received, typed as ConstraintLayout so callers need no cast.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Shorthand with no parent: the root gets no LayoutParams from a container and is attached
   * nowhere, so the caller must add getRoot() to a hierarchy itself.
   */
  @NonNull
  public static ActivityResistanceNewDesignBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent is given to LayoutInflater only so the root receives LayoutParams suited to it;
   * attaching is done separately with addView so that root is always the layout's own root and
   * never parent. With attachToParent true, a null parent makes addView throw
   * NullPointerException.
   */
  @NonNull
  public static ActivityResistanceNewDesignBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_resistance_new_design, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Each lookup searches the children of rootView, not rootView itself. A null result means the ID
   * is absent; a view that has the ID but another class throws ClassCastException at the typed
   * assignment.
   */
  @NonNull
  public static ActivityResistanceNewDesignBinding bind(@NonNull View rootView) {
    // Overwritten before every lookup, so after a break it holds the ID of the view that was not
    // found.
    int id;
    // Every break jumps past the return to the throw below, so leaving the block normally is
    // impossible. Example: if addValues and backBtn are found but chart is not, id equals
    // R.id.chart when the block exits and the message names that ID.
    missingId: {
      id = R.id.addValues;
      Button addValues = ViewBindings.findChildViewById(rootView, id);
      if (addValues == null) {
        break missingId;
      }

      id = R.id.backBtn;
      TextView backBtn = ViewBindings.findChildViewById(rootView, id);
      if (backBtn == null) {
        break missingId;
      }

      id = R.id.chart;
      BarChart chart = ViewBindings.findChildViewById(rootView, id);
      if (chart == null) {
        break missingId;
      }

      id = R.id.create;
      Button create = ViewBindings.findChildViewById(rootView, id);
      if (create == null) {
        break missingId;
      }

      id = R.id.current_resistance_layout;
      LinearLayout currentResistanceLayout = ViewBindings.findChildViewById(rootView, id);
      if (currentResistanceLayout == null) {
        break missingId;
      }

      id = R.id.current_resistance_text;
      TextView currentResistanceText = ViewBindings.findChildViewById(rootView, id);
      if (currentResistanceText == null) {
        break missingId;
      }

      id = R.id.fetchData;
      TextView fetchData = ViewBindings.findChildViewById(rootView, id);
      if (fetchData == null) {
        break missingId;
      }

      id = R.id.forwardResistanceVal;
      EditText forwardResistanceVal = ViewBindings.findChildViewById(rootView, id);
      if (forwardResistanceVal == null) {
        break missingId;
      }

      id = R.id.guideline_center;
      Guideline guidelineCenter = ViewBindings.findChildViewById(rootView, id);
      if (guidelineCenter == null) {
        break missingId;
      }

      id = R.id.increase_resistance_button;
      Button increaseResistanceButton = ViewBindings.findChildViewById(rootView, id);
      if (increaseResistanceButton == null) {
        break missingId;
      }

      id = R.id.loading_chart_content;
      ProgressBar loadingChartContent = ViewBindings.findChildViewById(rootView, id);
      if (loadingChartContent == null) {
        break missingId;
      }

      id = R.id.machine_to_tablet;
      TextView machineToTablet = ViewBindings.findChildViewById(rootView, id);
      if (machineToTablet == null) {
        break missingId;
      }

      id = R.id.pushListFirebase;
      TextView pushListFirebase = ViewBindings.findChildViewById(rootView, id);
      if (pushListFirebase == null) {
        break missingId;
      }

      id = R.id.readDataFirebase;
      TextView readDataFirebase = ViewBindings.findChildViewById(rootView, id);
      if (readDataFirebase == null) {
        break missingId;
      }

      id = R.id.reduce_resistance_button;
      Button reduceResistanceButton = ViewBindings.findChildViewById(rootView, id);
      if (reduceResistanceButton == null) {
        break missingId;
      }

      id = R.id.resistance_layout;
      RelativeLayout resistanceLayout = ViewBindings.findChildViewById(rootView, id);
      if (resistanceLayout == null) {
        break missingId;
      }

      id = R.id.rvChartValues;
      RecyclerView rvChartValues = ViewBindings.findChildViewById(rootView, id);
      if (rvChartValues == null) {
        break missingId;
      }

      id = R.id.tablet_to_machine;
      TextView tabletToMachine = ViewBindings.findChildViewById(rootView, id);
      if (tabletToMachine == null) {
        break missingId;
      }

      id = R.id.tv_export;
      TextView tvExport = ViewBindings.findChildViewById(rootView, id);
      if (tvExport == null) {
        break missingId;
      }

      id = R.id.tv_fetch;
      TextView tvFetch = ViewBindings.findChildViewById(rootView, id);
      if (tvFetch == null) {
        break missingId;
      }

      id = R.id.tv_fetch_list;
      TextView tvFetchList = ViewBindings.findChildViewById(rootView, id);
      if (tvFetchList == null) {
        break missingId;
      }

      id = R.id.tv_resistance;
      TextView tvResistance = ViewBindings.findChildViewById(rootView, id);
      if (tvResistance == null) {
        break missingId;
      }

      id = R.id.tv_store;
      TextView tvStore = ViewBindings.findChildViewById(rootView, id);
      if (tvStore == null) {
        break missingId;
      }

      id = R.id.tv_store_list;
      TextView tvStoreList = ViewBindings.findChildViewById(rootView, id);
      if (tvStoreList == null) {
        break missingId;
      }

      id = R.id.xValue;
      EditText xValue = ViewBindings.findChildViewById(rootView, id);
      if (xValue == null) {
        break missingId;
      }

      id = R.id.yValue;
      EditText yValue = ViewBindings.findChildViewById(rootView, id);
      if (yValue == null) {
        break missingId;
      }

      // All 26 children are known non-null at this point, so the constructor can store them
      // without checks.
      return new ActivityResistanceNewDesignBinding((ConstraintLayout) rootView, addValues, backBtn,
          chart, create, currentResistanceLayout, currentResistanceText, fetchData,
          forwardResistanceVal, guidelineCenter, increaseResistanceButton, loadingChartContent,
          machineToTablet, pushListFirebase, readDataFirebase, reduceResistanceButton,
          resistanceLayout, rvChartValues, tabletToMachine, tvExport, tvFetch, tvFetchList,
          tvResistance, tvStore, tvStoreList, xValue, yValue);
    }
    // getResourceName turns the numeric ID into its package:type/name form, so the message shows
    // the layout ID by name instead of a raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    // An unchecked exception, so callers of inflate and bind need no throws clause; when any view
    // is absent, no partial binding is returned.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
