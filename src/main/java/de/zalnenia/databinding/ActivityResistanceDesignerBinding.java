/*
 * Wraps the activity_resistance_designer layout as typed final fields: two bar charts, two seek
 * bars, two spinners, two buttons, a progress bar, nested layouts and a set of text views. inflate
 * turns the layout into a tree and hands its root to bind. bind looks up twenty-one child views in
 * a fixed order and builds the binding only when all are present. A missing view aborts the lookup
 * and produces an exception naming the first absent id, and the root is cast to RelativeLayout
 * only after every lookup succeeded.
 */
package de.zalnenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.github.mikephil.charting.charts.BarChart;

import de.zalnenia.R;

public final class ActivityResistanceDesignerBinding implements ViewBinding {
/**
 * Unlike resistanceLayout, which bind finds by id below the root, this is the view passed to bind
 * itself, exposed through getRoot.
 */
@NonNull
private final RelativeLayout rootView;

@NonNull
public final TextView backBtn;

/**
 * chart1 and chart2 are MPAndroidChart BarChart views; they are bound like any other child, with
 * no chart setup done here.
 */
@NonNull
public final BarChart chart1;

@NonNull
public final BarChart chart2;

@NonNull
public final LinearLayout currentResistanceLayout;

@NonNull
public final TextView currentResistanceText;

@NonNull
public final Button increaseResistanceButton;

@NonNull
public final ProgressBar loadingChartContent;

@NonNull
public final TextView machineToTablet;

@NonNull
public final Button reduceResistanceButton;

@NonNull
public final RelativeLayout resistanceLayout;

@NonNull
public final SeekBar seekbarValues;

@NonNull
public final SeekBar seekbarYvalues;

@NonNull
public final Spinner spinner;

@NonNull
public final Spinner spinner2;

@NonNull
public final TextView tabletToMachine;

@NonNull
public final TextView tvBarsSelected;

@NonNull
public final TextView tvExport;

@NonNull
public final TextView tvFetch;

@NonNull
public final TextView tvResistance;

@NonNull
public final TextView tvResistanceLvl;

@NonNull
public final TextView tvStore;

private ActivityResistanceDesignerBinding(@NonNull RelativeLayout rootView,
    @NonNull TextView backBtn, @NonNull BarChart chart1, @NonNull BarChart chart2,
    @NonNull LinearLayout currentResistanceLayout, @NonNull TextView currentResistanceText,
    @NonNull Button increaseResistanceButton, @NonNull ProgressBar loadingChartContent,
    @NonNull TextView machineToTablet, @NonNull Button reduceResistanceButton,
    @NonNull RelativeLayout resistanceLayout, @NonNull SeekBar seekbarValues,
    @NonNull SeekBar seekbarYvalues, @NonNull Spinner spinner, @NonNull Spinner spinner2,
    @NonNull TextView tabletToMachine, @NonNull TextView tvBarsSelected,
    @NonNull TextView tvExport, @NonNull TextView tvFetch, @NonNull TextView tvResistance,
    @NonNull TextView tvResistanceLvl, @NonNull TextView tvStore) {
  this.rootView = rootView;
  this.backBtn = backBtn;
  this.chart1 = chart1;
  this.chart2 = chart2;
  this.currentResistanceLayout = currentResistanceLayout;
  this.currentResistanceText = currentResistanceText;
  this.increaseResistanceButton = increaseResistanceButton;
  this.loadingChartContent = loadingChartContent;
  this.machineToTablet = machineToTablet;
  this.reduceResistanceButton = reduceResistanceButton;
  this.resistanceLayout = resistanceLayout;
  this.seekbarValues = seekbarValues;
  this.seekbarYvalues = seekbarYvalues;
  this.spinner = spinner;
  this.spinner2 = spinner2;
  this.tabletToMachine = tabletToMachine;
  this.tvBarsSelected = tvBarsSelected;
  this.tvExport = tvExport;
  this.tvFetch = tvFetch;
  this.tvResistance = tvResistance;
  this.tvResistanceLvl = tvResistanceLvl;
  this.tvStore = tvStore;
}

@Override
@NonNull
public RelativeLayout getRoot() {
  return rootView;
}

@NonNull
public static ActivityResistanceDesignerBinding inflate(@NonNull LayoutInflater inflater) {
  return inflate(inflater, null, false);
}

/**
 * A true attachToParent needs a non-null parent, because addView is called on it directly; the
 * inflater itself never attaches, it only uses parent for layout parameters.
 */
@NonNull
public static ActivityResistanceDesignerBinding inflate(@NonNull LayoutInflater inflater,
    @Nullable ViewGroup parent, boolean attachToParent) {
  View root = inflater.inflate(R.layout.activity_resistance_designer, parent, false);
  if (attachToParent) {
    parent.addView(root);
  }
  return bind(root);
}

/**
 * The lookups run in declaration order and stop at the first missing view: if tv_export and
 * tv_store are both absent, the message names tv_export because it is checked earlier. Each result
 * is cast to its declared type when assigned, so a view of the wrong class under a correct id
 * throws ClassCastException instead of the missing-view exception.
 */
@NonNull
public static ActivityResistanceDesignerBinding bind(@NonNull View rootView) {
  // The body of this method is generated in a way you would not otherwise write.
  int id;
  missingId: {
    // The id is assigned before its lookup, so after any break it still identifies the view that
    // failed.
    id = R.id.backBtn;
    TextView backBtn = ViewBindings.findChildViewById(rootView, id);
    if (backBtn == null) {
      break missingId;
    }

    id = R.id.chart1;
    BarChart chart1 = ViewBindings.findChildViewById(rootView, id);
    if (chart1 == null) {
      break missingId;
    }

    id = R.id.chart2;
    BarChart chart2 = ViewBindings.findChildViewById(rootView, id);
    if (chart2 == null) {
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

    id = R.id.seekbarValues;
    SeekBar seekbarValues = ViewBindings.findChildViewById(rootView, id);
    if (seekbarValues == null) {
      break missingId;
    }

    id = R.id.seekbarYvalues;
    SeekBar seekbarYvalues = ViewBindings.findChildViewById(rootView, id);
    if (seekbarYvalues == null) {
      break missingId;
    }

    id = R.id.spinner;
    Spinner spinner = ViewBindings.findChildViewById(rootView, id);
    if (spinner == null) {
      break missingId;
    }

    id = R.id.spinner2;
    Spinner spinner2 = ViewBindings.findChildViewById(rootView, id);
    if (spinner2 == null) {
      break missingId;
    }

    id = R.id.tablet_to_machine;
    TextView tabletToMachine = ViewBindings.findChildViewById(rootView, id);
    if (tabletToMachine == null) {
      break missingId;
    }

    id = R.id.tvBarsSelected;
    TextView tvBarsSelected = ViewBindings.findChildViewById(rootView, id);
    if (tvBarsSelected == null) {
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

    id = R.id.tv_resistance;
    TextView tvResistance = ViewBindings.findChildViewById(rootView, id);
    if (tvResistance == null) {
      break missingId;
    }

    id = R.id.tvResistanceLvl;
    TextView tvResistanceLvl = ViewBindings.findChildViewById(rootView, id);
    if (tvResistanceLvl == null) {
      break missingId;
    }

    id = R.id.tv_store;
    TextView tvStore = ViewBindings.findChildViewById(rootView, id);
    if (tvStore == null) {
      break missingId;
    }

    // The root cast runs only after all twenty-one lookups returned views, so a non-RelativeLayout
    // root is reported only for a layout that has every required child.
    return new ActivityResistanceDesignerBinding((RelativeLayout) rootView, backBtn, chart1, chart2,
        currentResistanceLayout, currentResistanceText, increaseResistanceButton,
        loadingChartContent, machineToTablet, reduceResistanceButton, resistanceLayout,
        seekbarValues, seekbarYvalues, spinner, spinner2, tabletToMachine, tvBarsSelected, tvExport,
        tvFetch, tvResistance, tvResistanceLvl, tvStore);
  }
  // getResourceName maps the failing numeric id to its package:type/entry name, which makes the
  // message point at the exact view the layout lacks.
  String missingId = rootView.getResources().getResourceName(id);
  throw new NullPointerException("Missing required view with ID: ".concat(missingId));
}
}
