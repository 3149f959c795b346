/*
 * Binds the hr_section_item_row layout: three text views and an image view found by id, plus the
 * root RelativeLayout exposed as hrItemRowBackground. bind checks the four children in order and
 * throws a NullPointerException naming the first absent one; both inflate overloads inflate the
 * layout and pass its root to bind, which casts it to RelativeLayout.
 */
package de.zalnenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.zalnenia.R;

public final class HrSectionItemRowBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView hrItemAction;

  @NonNull
  public final ImageView hrItemIcon;

  @NonNull
  public final TextView hrItemName;

  /**
   * Not a separate view: bind assigns the root to it, so it equals getRoot().
   */
  @NonNull
  public final RelativeLayout hrItemRowBackground;

  @NonNull
  public final TextView hrItemStatus;

  private HrSectionItemRowBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView hrItemAction, @NonNull ImageView hrItemIcon, @NonNull TextView hrItemName,
      @NonNull RelativeLayout hrItemRowBackground, @NonNull TextView hrItemStatus) {
    this.rootView = rootView;
    this.hrItemAction = hrItemAction;
    this.hrItemIcon = hrItemIcon;
    this.hrItemName = hrItemName;
    this.hrItemRowBackground = hrItemRowBackground;
    this.hrItemStatus = hrItemStatus;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HrSectionItemRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HrSectionItemRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the layout root comes back; the parent only shapes its layout
    // params, and the root is attached through addView only when attachToParent is true.
    View root = inflater.inflate(R.layout.hr_section_item_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HrSectionItemRowBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is written before each lookup, so after a break it identifies the missing view. Example:
    // if hr_item_status is absent, the first three lookups pass, the root cast leaves id alone, id
    // becomes R.id.hr_item_status and the message names it.
    missingId: {
      id = R.id.hr_item_action;
      TextView hrItemAction = ViewBindings.findChildViewById(rootView, id);
      if (hrItemAction == null) {
        break missingId;
      }

      id = R.id.hr_item_icon;
      ImageView hrItemIcon = ViewBindings.findChildViewById(rootView, id);
      if (hrItemIcon == null) {
        break missingId;
      }

      id = R.id.hr_item_name;
      TextView hrItemName = ViewBindings.findChildViewById(rootView, id);
      if (hrItemName == null) {
        break missingId;
      }

      // No lookup and no id change; a root that is not a RelativeLayout throws ClassCastException
      // here, before hr_item_status is checked.
      RelativeLayout hrItemRowBackground = (RelativeLayout) rootView;

      id = R.id.hr_item_status;
      TextView hrItemStatus = ViewBindings.findChildViewById(rootView, id);
      if (hrItemStatus == null) {
        break missingId;
      }

      // Reached only when all four lookups succeeded; the root fills both rootView and
      // hrItemRowBackground.
      return new HrSectionItemRowBinding((RelativeLayout) rootView, hrItemAction, hrItemIcon,
          hrItemName, hrItemRowBackground, hrItemStatus);
    }
    // Only a break reaches this line; getResourceName gives the full name of the id that failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
