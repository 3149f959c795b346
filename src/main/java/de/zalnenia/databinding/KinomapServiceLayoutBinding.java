/*
 * Gives typed access to the views of the kinomap_service_layout resistance panel. Either inflate
 * overload loads the layout and hands the new root to bind. bind looks up each required child id,
 * checks that it is present and then builds a single immutable holder. Callers keep that holder,
 * read its fields and place getRoot() on screen. Every field is final and set once in the private
 * constructor, so the holder reflects the tree as it was when bind ran.
 */
package de.zalnenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.zalnenia.R;
import de.zalnenia.frontend.RowBottomElementRight;

public final class KinomapServiceLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout clResistanceKinomap;

  @NonNull
  public final TextView currentResistanceLayoutKinomap;

  @NonNull
  public final TextView increaseResistanceButtonKinomap;

  /**
   * Same object as rootView: bind takes it from the root cast, not from a child lookup, so it is
   * the layout's outermost ConstraintLayout.
   */
  @NonNull
  public final ConstraintLayout kinomapParentResistanceLayoutService;

  @NonNull
  public final TextView reduceResistanceButtonKinomap;

  @NonNull
  public final RowBottomElementRight rowElementkinomap;

  @NonNull
  public final TextView tvStufe;

  private KinomapServiceLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clResistanceKinomap,
      @NonNull TextView currentResistanceLayoutKinomap,
      @NonNull TextView increaseResistanceButtonKinomap,
      @NonNull ConstraintLayout kinomapParentResistanceLayoutService,
      @NonNull TextView reduceResistanceButtonKinomap,
      @NonNull RowBottomElementRight rowElementkinomap, @NonNull TextView tvStufe) {
    this.rootView = rootView;
    this.clResistanceKinomap = clResistanceKinomap;
    this.currentResistanceLayoutKinomap = currentResistanceLayoutKinomap;
    this.increaseResistanceButtonKinomap = increaseResistanceButtonKinomap;
    this.kinomapParentResistanceLayoutService = kinomapParentResistanceLayoutService;
    this.reduceResistanceButtonKinomap = reduceResistanceButtonKinomap;
    this.rowElementkinomap = rowElementkinomap;
    this.tvStufe = tvStufe;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the layout_ attributes on the XML root are not turned into layout
   * params until the caller adds the view to a container.
   */
  @NonNull
  public static KinomapServiceLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static KinomapServiceLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater build layout params that match the
    // parent type, while adding the view is left to the next step. With attachToParent true and a
    // null parent, addView throws NullPointerException.
    View root = inflater.inflate(R.layout.kinomap_service_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static KinomapServiceLayoutBinding bind(@NonNull View rootView) {
    // id is declared outside the labelled block so that, after any break, it still holds the id
    // whose lookup just failed, which the message below names.
    int id;
    missingId: {
      id = R.id.cl_resistance_kinomap;
      // findChildViewById searches the views below rootView and yields null when nothing matches.
      // The order of these checks decides which id is reported when several are absent.
      ConstraintLayout clResistanceKinomap = ViewBindings.findChildViewById(rootView, id);
      if (clResistanceKinomap == null) {
        break missingId;
      }

      id = R.id.current_resistance_layout_kinomap;
      TextView currentResistanceLayoutKinomap = ViewBindings.findChildViewById(rootView, id);
      if (currentResistanceLayoutKinomap == null) {
        break missingId;
      }

      id = R.id.increase_resistance_button_kinomap;
      TextView increaseResistanceButtonKinomap = ViewBindings.findChildViewById(rootView, id);
      if (increaseResistanceButtonKinomap == null) {
        break missingId;
      }

      // No lookup here: the root itself is cast, so a root that is not a ConstraintLayout fails
      // with ClassCastException rather than with the missing-view error.
      ConstraintLayout kinomapParentResistanceLayoutService = (ConstraintLayout) rootView;

      id = R.id.reduce_resistance_button_kinomap;
      TextView reduceResistanceButtonKinomap = ViewBindings.findChildViewById(rootView, id);
      if (reduceResistanceButtonKinomap == null) {
        break missingId;
      }

      id = R.id.rowElementkinomap;
      RowBottomElementRight rowElementkinomap = ViewBindings.findChildViewById(rootView, id);
      if (rowElementkinomap == null) {
        break missingId;
      }

      id = R.id.tvStufe;
      TextView tvStufe = ViewBindings.findChildViewById(rootView, id);
      if (tvStufe == null) {
        break missingId;
      }

      return new KinomapServiceLayoutBinding((ConstraintLayout) rootView, clResistanceKinomap,
          currentResistanceLayoutKinomap, increaseResistanceButtonKinomap,
          kinomapParentResistanceLayoutService, reduceResistanceButtonKinomap, rowElementkinomap,
          tvStufe);
    }
    // getResourceName turns the int into a readable package:type/entry name. For example, a
    // missing tvStufe gives a message ending in id/tvStufe.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
