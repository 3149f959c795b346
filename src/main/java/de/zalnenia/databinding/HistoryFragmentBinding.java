/*
 * Binds the history_fragment layout: inflate builds the tree from its resource, and bind looks up
 * twenty-one descendant views by id and passes them with the root to the private constructor, so
 * every public field is non-null once an instance exists. Every lookup is required: the first id
 * not found, in the order bind checks them, stops binding and raises a NullPointerException naming
 * that id. The root ConstraintLayout doubles as the backgroundLayout field. The view at each id
 * must also match its field's type, including the custom types DialogHeader, Switcher,
 * SlowViewPager and ViewPagerControl, or the assignment throws ClassCastException.
 */
package de.zalnenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.constraintlayout.widget.Guideline;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import de.zalnenia.R;
import de.zalnenia.frontend.custumviews.DialogHeader;
import de.zalnenia.frontend.custumviews.SlowViewPager;
import de.zalnenia.frontend.custumviews.Switcher;
import de.zalnenia.frontend.custumviews.ViewPagerControl;

/**
 * All fields are final and set once in the constructor; holding an instance keeps every listed
 * view reachable for as long as the binding lives.
 */
public final class HistoryFragmentBinding implements ViewBinding {
  /**
   * The same object as backgroundLayout; getRoot returns it.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout backgroundLayout;

  @NonNull
  public final RecyclerView backgroundListView;

  @NonNull
  public final Button btnLoadMore;

  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final DialogHeader dialogHeader1;

  @NonNull
  public final TextView emptyView;

  /**
   * Guideline is a ConstraintLayout helper, but it is bound like any other view and must be
   * present under this id.
   */
  @NonNull
  public final Guideline guideline2;

  @NonNull
  public final Guideline guideline8;

  @NonNull
  public final Switcher modeSwitcher;

  @NonNull
  public final ProgressBar progressDialog;

  @NonNull
  public final ProgressBar progressLoadMore;

  @NonNull
  public final TextView progressUpdaterText;

  @NonNull
  public final NestedScrollView scrollView;

  @NonNull
  public final ConstraintLayout showProgressLayout;

  @NonNull
  public final ImageView showTrendGraph;

  @NonNull
  public final ViewPagerControl slowViewPagerButtonLayout;

  @NonNull
  public final ViewPagerControl slowViewPagerButtonLayoutGraph;

  @NonNull
  public final ViewPager2 slowviewpagerGraph;

  @NonNull
  public final SlowViewPager slowviewpagerH;

  @NonNull
  public final ProgressBar spinner;

  @NonNull
  public final ConstraintLayout swipableGraphView;

  /**
   * A ConstraintLayout Group does not contain views; it applies visibility and similar changes to
   * the views it references.
   */
  @NonNull
  public final Group swipeStatsView;

  /**
   * Private: the arguments are positional, and several share a type (five ConstraintLayout and
   * three ProgressBar parameters), so only bind, which matches each view to its id, builds
   * instances.
   */
  private HistoryFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout backgroundLayout, @NonNull RecyclerView backgroundListView,
      @NonNull Button btnLoadMore, @NonNull ConstraintLayout container,
      @NonNull DialogHeader dialogHeader1, @NonNull TextView emptyView,
      @NonNull Guideline guideline2, @NonNull Guideline guideline8, @NonNull Switcher modeSwitcher,
      @NonNull ProgressBar progressDialog, @NonNull ProgressBar progressLoadMore,
      @NonNull TextView progressUpdaterText, @NonNull NestedScrollView scrollView,
      @NonNull ConstraintLayout showProgressLayout, @NonNull ImageView showTrendGraph,
      @NonNull ViewPagerControl slowViewPagerButtonLayout,
      @NonNull ViewPagerControl slowViewPagerButtonLayoutGraph,
      @NonNull ViewPager2 slowviewpagerGraph, @NonNull SlowViewPager slowviewpagerH,
      @NonNull ProgressBar spinner, @NonNull ConstraintLayout swipableGraphView,
      @NonNull Group swipeStatsView) {
    this.rootView = rootView;
    this.backgroundLayout = backgroundLayout;
    this.backgroundListView = backgroundListView;
    this.btnLoadMore = btnLoadMore;
    this.container = container;
    this.dialogHeader1 = dialogHeader1;
    this.emptyView = emptyView;
    this.guideline2 = guideline2;
    this.guideline8 = guideline8;
    this.modeSwitcher = modeSwitcher;
    this.progressDialog = progressDialog;
    this.progressLoadMore = progressLoadMore;
    this.progressUpdaterText = progressUpdaterText;
    this.scrollView = scrollView;
    this.showProgressLayout = showProgressLayout;
    this.showTrendGraph = showTrendGraph;
    this.slowViewPagerButtonLayout = slowViewPagerButtonLayout;
    this.slowViewPagerButtonLayoutGraph = slowViewPagerButtonLayoutGraph;
    this.slowviewpagerGraph = slowviewpagerGraph;
    this.slowviewpagerH = slowviewpagerH;
    this.spinner = spinner;
    this.swipableGraphView = swipableGraphView;
    this.swipeStatsView = swipeStatsView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HistoryFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the inflater ignores the root's layout_ attributes; use the
    // three-argument form when the container is known.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HistoryFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used only to build layout params; the view is attached by hand below.
    View root = inflater.inflate(R.layout.history_fragment, parent, false);
    // attachToParent true requires a non-null parent, or addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HistoryFragmentBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // The root is cast, not looked up; if the layout root is not a ConstraintLayout, this throws
      // ClassCastException rather than the missing-id exception below.
      ConstraintLayout backgroundLayout = (ConstraintLayout) rootView;

      // Lookups run in field order, and id is updated before each one, so when several views are
      // absent the message names the earliest; for example, with both emptyView and spinner
      // missing, it reports emptyView.
      id = R.id.backgroundListView;
      RecyclerView backgroundListView = ViewBindings.findChildViewById(rootView, id);
      if (backgroundListView == null) {
        break missingId;
      }

      id = R.id.btn_load_more;
      Button btnLoadMore = ViewBindings.findChildViewById(rootView, id);
      if (btnLoadMore == null) {
        break missingId;
      }

      id = R.id.container;
      ConstraintLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.dialogHeader1;
      // findChildViewById is generic, so a view at this id that is not a DialogHeader fails with
      // ClassCastException on assignment instead of returning null.
      DialogHeader dialogHeader1 = ViewBindings.findChildViewById(rootView, id);
      if (dialogHeader1 == null) {
        break missingId;
      }

      id = R.id.emptyView;
      TextView emptyView = ViewBindings.findChildViewById(rootView, id);
      if (emptyView == null) {
        break missingId;
      }

      id = R.id.guideline2;
      Guideline guideline2 = ViewBindings.findChildViewById(rootView, id);
      if (guideline2 == null) {
        break missingId;
      }

      id = R.id.guideline8;
      Guideline guideline8 = ViewBindings.findChildViewById(rootView, id);
      if (guideline8 == null) {
        break missingId;
      }

      id = R.id.mode_switcher;
      Switcher modeSwitcher = ViewBindings.findChildViewById(rootView, id);
      if (modeSwitcher == null) {
        break missingId;
      }

      id = R.id.progress_dialog;
      ProgressBar progressDialog = ViewBindings.findChildViewById(rootView, id);
      if (progressDialog == null) {
        break missingId;
      }

      id = R.id.progress_load_more;
      ProgressBar progressLoadMore = ViewBindings.findChildViewById(rootView, id);
      if (progressLoadMore == null) {
        break missingId;
      }

      id = R.id.progress_updater_text;
      TextView progressUpdaterText = ViewBindings.findChildViewById(rootView, id);
      if (progressUpdaterText == null) {
        break missingId;
      }

      id = R.id.scrollView;
      NestedScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.showProgressLayout;
      ConstraintLayout showProgressLayout = ViewBindings.findChildViewById(rootView, id);
      if (showProgressLayout == null) {
        break missingId;
      }

      id = R.id.showTrendGraph;
      ImageView showTrendGraph = ViewBindings.findChildViewById(rootView, id);
      if (showTrendGraph == null) {
        break missingId;
      }

      id = R.id.slowViewPagerButtonLayout;
      ViewPagerControl slowViewPagerButtonLayout = ViewBindings.findChildViewById(rootView, id);
      if (slowViewPagerButtonLayout == null) {
        break missingId;
      }

      id = R.id.slowViewPagerButtonLayoutGraph;
      ViewPagerControl slowViewPagerButtonLayoutGraph = ViewBindings.findChildViewById(rootView, id);
      if (slowViewPagerButtonLayoutGraph == null) {
        break missingId;
      }

      id = R.id.slowviewpagerGraph;
      // slowviewpagerGraph is a plain ViewPager2, while slowviewpagerH is a SlowViewPager; the
      // names differ only in their suffix, so check the type before using one in place of the
      // other.
      ViewPager2 slowviewpagerGraph = ViewBindings.findChildViewById(rootView, id);
      if (slowviewpagerGraph == null) {
        break missingId;
      }

      id = R.id.slowviewpagerH;
      SlowViewPager slowviewpagerH = ViewBindings.findChildViewById(rootView, id);
      if (slowviewpagerH == null) {
        break missingId;
      }

      id = R.id.spinner;
      ProgressBar spinner = ViewBindings.findChildViewById(rootView, id);
      if (spinner == null) {
        break missingId;
      }

      id = R.id.swipableGraphView;
      ConstraintLayout swipableGraphView = ViewBindings.findChildViewById(rootView, id);
      if (swipableGraphView == null) {
        break missingId;
      }

      id = R.id.swipeStatsView;
      Group swipeStatsView = ViewBindings.findChildViewById(rootView, id);
      if (swipeStatsView == null) {
        break missingId;
      }

      // Reached only when all twenty-one lookups succeeded; the root is passed twice, as rootView
      // and as backgroundLayout.
      return new HistoryFragmentBinding((ConstraintLayout) rootView, backgroundLayout,
          backgroundListView, btnLoadMore, container, dialogHeader1, emptyView, guideline2,
          guideline8, modeSwitcher, progressDialog, progressLoadMore, progressUpdaterText,
          scrollView, showProgressLayout, showTrendGraph, slowViewPagerButtonLayout,
          slowViewPagerButtonLayoutGraph, slowviewpagerGraph, slowviewpagerH, spinner,
          swipableGraphView, swipeStatsView);
    }
    // Reached only through a break, so id holds the id whose lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
