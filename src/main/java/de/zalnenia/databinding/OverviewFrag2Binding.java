/*
 * Wraps the overview_frag2 layout: a RelativeLayout root exposed both through getRoot and as
 * fragmentcontent, plus two Buttons, an EditText, two ListViews and the TextButtonLeft and
 * TextButtonRight custom views. The inflate overloads build the view tree and hand it to bind,
 * which checks each child in turn and only then calls the private constructor. If any child is
 * missing, bind throws with the resource name of the first missing id, so no instance carries a
 * null field.
 */
package de.zalnenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.zalnenia.R;
import de.zalnenia.frontend.custumviews.TextButtonLeft;
import de.zalnenia.frontend.custumviews.TextButtonRight;

public final class OverviewFrag2Binding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button button1;

  @NonNull
  public final Button button2;

  @NonNull
  public final EditText editText1;

  @NonNull
  public final RelativeLayout fragmentcontent;

  @NonNull
  public final ListView listView1;

  @NonNull
  public final ListView listView2;

  @NonNull
  public final TextButtonLeft textButtonLeft;

  @NonNull
  public final TextButtonRight textButtonRight;

  private OverviewFrag2Binding(@NonNull RelativeLayout rootView, @NonNull Button button1,
      @NonNull Button button2, @NonNull EditText editText1,
      @NonNull RelativeLayout fragmentcontent, @NonNull ListView listView1,
      @NonNull ListView listView2, @NonNull TextButtonLeft textButtonLeft,
      @NonNull TextButtonRight textButtonRight) {
    this.rootView = rootView;
    this.button1 = button1;
    this.button2 = button2;
    this.editText1 = editText1;
    this.fragmentcontent = fragmentcontent;
    this.listView1 = listView1;
    this.listView2 = listView2;
    this.textButtonLeft = textButtonLeft;
    this.textButtonRight = textButtonRight;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OverviewFrag2Binding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut for inflating a detached tree with no parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OverviewFrag2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here; addView below attaches when asked, and needs a
    // non-null parent in that case.
    View root = inflater.inflate(R.layout.overview_frag2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OverviewFrag2Binding bind(@NonNull View rootView) {
    // Holds the id of the lookup in progress; the throw below reads it to report which view was
    // missing.
    int id;
    missingId: {
      id = R.id.button1;
      Button button1 = ViewBindings.findChildViewById(rootView, id);
      if (button1 == null) {
        break missingId;
      }

      id = R.id.button2;
      Button button2 = ViewBindings.findChildViewById(rootView, id);
      if (button2 == null) {
        break missingId;
      }

      id = R.id.editText1;
      EditText editText1 = ViewBindings.findChildViewById(rootView, id);
      if (editText1 == null) {
        break missingId;
      }

      // Not a lookup: the root is cast in place, so it can never trigger the break, but a root
      // that is not a RelativeLayout throws ClassCastException here, after the first three lookups
      // have succeeded.
      RelativeLayout fragmentcontent = (RelativeLayout) rootView;

      id = R.id.listView1;
      ListView listView1 = ViewBindings.findChildViewById(rootView, id);
      if (listView1 == null) {
        break missingId;
      }

      id = R.id.listView2;
      ListView listView2 = ViewBindings.findChildViewById(rootView, id);
      if (listView2 == null) {
        break missingId;
      }

      // Example: if text_button_left is absent but all earlier views exist, id equals
      // R.id.text_button_left when the break fires, and the message names that id.
      id = R.id.text_button_left;
      TextButtonLeft textButtonLeft = ViewBindings.findChildViewById(rootView, id);
      if (textButtonLeft == null) {
        break missingId;
      }

      id = R.id.text_button_right;
      TextButtonRight textButtonRight = ViewBindings.findChildViewById(rootView, id);
      if (textButtonRight == null) {
        break missingId;
      }

      return new OverviewFrag2Binding((RelativeLayout) rootView, button1, button2, editText1,
          fragmentcontent, listView1, listView2, textButtonLeft, textButtonRight);
    }
    // Maps the int id back to its package-qualified name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
