/*
 * Binds the views of an expandable what's-new group row: a header with title, version label, beta
 * badge and chevron; a preview and a full description; and containers for summary, details and
 * expanded content. inflate creates whats_new_group_item and hands its root to bind. bind resolves
 * ten child ids in order and throws on the first absent one. Unlike the stats, overlay and
 * white-bar bindings, this root has no separate field and is reached only through getRoot.
 */
package de.zalnenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.zalnenia.R;

public final class WhatsNewGroupItemBinding implements ViewBinding {
  /**
   * Root of the row. bind casts it to LinearLayout only after all ten children are found.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView groupBetaBadge;

  @NonNull
  public final ImageView groupChevron;

  @NonNull
  public final TextView groupDescFull;

  @NonNull
  public final TextView groupDescPreview;

  @NonNull
  public final LinearLayout groupDetailContainer;

  @NonNull
  public final LinearLayout groupExpandedContent;

  /**
   * A RelativeLayout inside the row, found by its own id and not by cast. Its class must match, or
   * the typed lookup throws ClassCastException.
   */
  @NonNull
  public final RelativeLayout groupHeader;

  @NonNull
  public final LinearLayout groupSummaryContainer;

  @NonNull
  public final TextView groupTitle;

  @NonNull
  public final TextView groupVersionLabel;

  private WhatsNewGroupItemBinding(@NonNull LinearLayout rootView,
      @NonNull TextView groupBetaBadge, @NonNull ImageView groupChevron,
      @NonNull TextView groupDescFull, @NonNull TextView groupDescPreview,
      @NonNull LinearLayout groupDetailContainer, @NonNull LinearLayout groupExpandedContent,
      @NonNull RelativeLayout groupHeader, @NonNull LinearLayout groupSummaryContainer,
      @NonNull TextView groupTitle, @NonNull TextView groupVersionLabel) {
    this.rootView = rootView;
    this.groupBetaBadge = groupBetaBadge;
    this.groupChevron = groupChevron;
    this.groupDescFull = groupDescFull;
    this.groupDescPreview = groupDescPreview;
    this.groupDetailContainer = groupDetailContainer;
    this.groupExpandedContent = groupExpandedContent;
    this.groupHeader = groupHeader;
    this.groupSummaryContainer = groupSummaryContainer;
    this.groupTitle = groupTitle;
    this.groupVersionLabel = groupVersionLabel;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WhatsNewGroupItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Builds a detached row with no parent. The caller is responsible for adding it to a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WhatsNewGroupItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the parent only supplies layout params. The attach, if any,
    // happens below.
    View root = inflater.inflate(R.layout.whats_new_group_item, parent, false);
    if (attachToParent) {
      // When attachToParent is true, the parent must be non-null, because addView is called on it.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WhatsNewGroupItemBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block keeps one exit path for every missing view. Each break leaves id set to
    // the id whose lookup returned null.
    missingId: {
      id = R.id.group_beta_badge;
      // The typed lookup casts to TextView. A view with this id but of a different class throws
      // ClassCastException instead of yielding null.
      TextView groupBetaBadge = ViewBindings.findChildViewById(rootView, id);
      if (groupBetaBadge == null) {
        break missingId;
      }

      id = R.id.group_chevron;
      ImageView groupChevron = ViewBindings.findChildViewById(rootView, id);
      if (groupChevron == null) {
        break missingId;
      }

      id = R.id.group_desc_full;
      TextView groupDescFull = ViewBindings.findChildViewById(rootView, id);
      if (groupDescFull == null) {
        break missingId;
      }

      id = R.id.group_desc_preview;
      TextView groupDescPreview = ViewBindings.findChildViewById(rootView, id);
      if (groupDescPreview == null) {
        break missingId;
      }

      id = R.id.group_detail_container;
      LinearLayout groupDetailContainer = ViewBindings.findChildViewById(rootView, id);
      if (groupDetailContainer == null) {
        break missingId;
      }

      id = R.id.group_expanded_content;
      LinearLayout groupExpandedContent = ViewBindings.findChildViewById(rootView, id);
      if (groupExpandedContent == null) {
        break missingId;
      }

      id = R.id.group_header;
      RelativeLayout groupHeader = ViewBindings.findChildViewById(rootView, id);
      if (groupHeader == null) {
        break missingId;
      }

      id = R.id.group_summary_container;
      LinearLayout groupSummaryContainer = ViewBindings.findChildViewById(rootView, id);
      if (groupSummaryContainer == null) {
        break missingId;
      }

      id = R.id.group_title;
      TextView groupTitle = ViewBindings.findChildViewById(rootView, id);
      if (groupTitle == null) {
        break missingId;
      }

      id = R.id.group_version_label;
      TextView groupVersionLabel = ViewBindings.findChildViewById(rootView, id);
      if (groupVersionLabel == null) {
        break missingId;
      }

      // Reached only if all ten lookups succeeded. A root that is not a LinearLayout throws
      // ClassCastException in this cast.
      return new WhatsNewGroupItemBinding((LinearLayout) rootView, groupBetaBadge, groupChevron,
          groupDescFull, groupDescPreview, groupDetailContainer, groupExpandedContent, groupHeader,
          groupSummaryContainer, groupTitle, groupVersionLabel);
    }
    // Example: if group_chevron is absent, bind stops at the second check. The message ends with
    // the resource name of R.id.group_chevron, and the remaining eight ids are never looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
