/*
 * Holds typed references to the Bluetooth speaker setup layout: a RelativeLayout root, which
 * doubles as bluetoothSpeakerRoot, plus an empty-state text, a RecyclerView list, a retry button,
 * a scan progress bar and a status text. Callers obtain an instance through inflate or bind;
 * inflate only inflates the layout and defers to bind, which casts the root and then checks five
 * children in turn, throwing for the first one not found. Fields are final, so a binding keeps
 * pointing at the same views for its lifetime.
 */
package de.zalnenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.zalnenia.R;

public final class BluetoothSpeakerSetupFragmentBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Same object as rootView; bind assigns the root to both.
   */
  @NonNull
  public final RelativeLayout bluetoothSpeakerRoot;

  @NonNull
  public final TextView speakerEmpty;

  @NonNull
  public final RecyclerView speakerList;

  @NonNull
  public final Button speakerRetry;

  @NonNull
  public final ProgressBar speakerScanProgress;

  @NonNull
  public final TextView speakerStatusText;

  private BluetoothSpeakerSetupFragmentBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout bluetoothSpeakerRoot, @NonNull TextView speakerEmpty,
      @NonNull RecyclerView speakerList, @NonNull Button speakerRetry,
      @NonNull ProgressBar speakerScanProgress, @NonNull TextView speakerStatusText) {
    this.rootView = rootView;
    this.bluetoothSpeakerRoot = bluetoothSpeakerRoot;
    this.speakerEmpty = speakerEmpty;
    this.speakerList = speakerList;
    this.speakerRetry = speakerRetry;
    this.speakerScanProgress = speakerScanProgress;
    this.speakerStatusText = speakerStatusText;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BluetoothSpeakerSetupFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BluetoothSpeakerSetupFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used only for layout params here; the root is attached separately so bind sees the
    // same view either way.
    View root = inflater.inflate(R.layout.bluetooth_speaker_setup_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BluetoothSpeakerSetupFragmentBinding bind(@NonNull View rootView) {
    // Look up each required child view; the first missing one is reported by its id.
    RelativeLayout bluetoothSpeakerRoot = (RelativeLayout) rootView;

    // Lookups run in declaration order: empty text, list, retry, progress, status. If both the
    // list and the retry button are absent, the message names only the list, since the block exits
    // at the first gap.
    int id;
    missingId: {
      TextView speakerEmpty = ViewBindings.findChildViewById(rootView, R.id.speaker_empty);
      if (speakerEmpty == null) {
        id = R.id.speaker_empty;
        break missingId;
      }

      RecyclerView speakerList = ViewBindings.findChildViewById(rootView, R.id.speaker_list);
      if (speakerList == null) {
        id = R.id.speaker_list;
        break missingId;
      }

      Button speakerRetry = ViewBindings.findChildViewById(rootView, R.id.speaker_retry);
      if (speakerRetry == null) {
        id = R.id.speaker_retry;
        break missingId;
      }

      ProgressBar speakerScanProgress = ViewBindings.findChildViewById(rootView,
          R.id.speaker_scan_progress);
      if (speakerScanProgress == null) {
        id = R.id.speaker_scan_progress;
        break missingId;
      }

      TextView speakerStatusText = ViewBindings.findChildViewById(rootView,
          R.id.speaker_status_text);
      if (speakerStatusText == null) {
        id = R.id.speaker_status_text;
        break missingId;
      }

      return new BluetoothSpeakerSetupFragmentBinding((RelativeLayout) rootView,
          bluetoothSpeakerRoot, speakerEmpty, speakerList, speakerRetry, speakerScanProgress,
          speakerStatusText);
    }
    // Reached only through a break, which always assigns id first, so id is definitely assigned
    // here.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
