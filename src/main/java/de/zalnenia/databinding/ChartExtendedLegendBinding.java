/*
 * Binds the chart_extended_legend layout: a RelativeLayout root with two plain View squares and
 * two TextViews, reached through bind either directly or via an inflate overload. bind checks the
 * four children in order and throws a NullPointerException naming the first missing one, so a
 * returned binding has all fields set.
 */
package de.zalnenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.zalnenia.R;

public final class ChartExtendedLegendBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Typed as View, so any view class under grey_square is accepted without a cast failure; the
   * same holds for whiteSquare2.
   */
  @NonNull
  public final View greySquare;

  @NonNull
  public final TextView handleText;

  @NonNull
  public final TextView seatText;

  @NonNull
  public final View whiteSquare2;

  private ChartExtendedLegendBinding(@NonNull RelativeLayout rootView, @NonNull View greySquare,
      @NonNull TextView handleText, @NonNull TextView seatText, @NonNull View whiteSquare2) {
    this.rootView = rootView;
    this.greySquare = greySquare;
    this.handleText = handleText;
    this.seatText = seatText;
    this.whiteSquare2 = whiteSquare2;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChartExtendedLegendBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChartExtendedLegendBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, only shapes layout params here; attaching is done by addView, which
    // requires a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.chart_extended_legend, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChartExtendedLegendBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id carries the last looked-up id out of the labeled block. The four checks end in the
    // constructor call, so the code after the block runs only when a lookup has failed.
    missingId: {
      id = R.id.grey_square;
      View greySquare = ViewBindings.findChildViewById(rootView, id);
      if (greySquare == null) {
        break missingId;
      }

      id = R.id.handle_text;
      TextView handleText = ViewBindings.findChildViewById(rootView, id);
      if (handleText == null) {
        break missingId;
      }

      id = R.id.seat_text;
      TextView seatText = ViewBindings.findChildViewById(rootView, id);
      if (seatText == null) {
        break missingId;
      }

      id = R.id.white_square_2;
      View whiteSquare2 = ViewBindings.findChildViewById(rootView, id);
      if (whiteSquare2 == null) {
        break missingId;
      }

      // Casting the root only now means a root that is not a RelativeLayout is caught only after
      // all four lookups pass.
      return new ChartExtendedLegendBinding((RelativeLayout) rootView, greySquare, handleText,
          seatText, whiteSquare2);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
