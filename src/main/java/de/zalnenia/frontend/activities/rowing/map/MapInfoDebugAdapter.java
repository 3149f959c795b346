/*
 * Keeps a list of debug text rows, one per key, and shows each row in its own TextView in a
 * RecyclerView. Callers add, update or remove rows by key, and mAccessMap maps each key to its row
 * index in mDataset, so the two must stay in step. Changes are always recorded, but insert and
 * change notifications reach the attached RecyclerView only while the adapter is enabled. All
 * mutating entry points are synchronized, so edits from callers on different threads do not
 * interleave.
 */
package de.zalnenia.frontend.activities.rowing.map;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import de.zalnenia.R;
import de.zalnenia.frontend.activities.rowing.map.markers.DebuggableUI;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

import timber.log.Timber;

public class MapInfoDebugAdapter extends RecyclerView.Adapter<MapInfoDebugAdapter.MyViewHolder> {


   public static class MyViewHolder extends RecyclerView.ViewHolder {
      public TextView textView;

      public MyViewHolder(TextView v) {
         super(v);
         textView = v;
      }
   }

   /**
    * Weak so the adapter does not keep a detached RecyclerView alive; it is set on attach and
    * nulled on detach, and notifications are skipped while it is null or collected.
    */
   private WeakReference<RecyclerView> mReference;
   /**
    * Gates only the posting of notifications; rows are still stored while this is false.
    */
   private boolean enabled = false;
   private final ArrayList<String> mDataset = new ArrayList<>();
   /**
    * Key to index into mDataset; removeItem shifts these indices when a row before them goes away.
    */
   private final HashMap<String, Integer> mAccessMap = new HashMap<>();

   public MapInfoDebugAdapter() {

   }

   @Override
   public MapInfoDebugAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      // create a new view

      TextView v = (TextView) LayoutInflater.from(parent.getContext())
                                            .inflate(R.layout.debug_text_view, parent, false);
      v.setBackgroundColor(parent.getResources().getColor(R.color.light_grey));
      return new MyViewHolder(v);

   }

   // Replace the contents of a view (invoked by the layout manager)
   @Override
   public void onBindViewHolder(MapInfoDebugAdapter.MyViewHolder holder, int position) {
      // - get element from your dataset at this position
      // - replace the contents of the view with that element
      holder.textView.setText(mDataset.get(position));
   }

   @Override
   public int getItemCount() {
      return mDataset.size();
   }

   @Override
   public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
      super.onAttachedToRecyclerView(recyclerView);
      mReference = new WeakReference<>(recyclerView);
   }


   @Override
   public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
      super.onDetachedFromRecyclerView(recyclerView);
      mReference.clear();
      mReference = null;
   }

   /**
    * Picks the largest unit the value strictly exceeds and truncates by integer division, e.g.
    * 90000 becomes "1 min" and exactly 3600000 becomes "60 min", not "1 h".
    */
   public static String formatTimeWithUnit(long timeInMs) {
      String unit = "ms";
      if (timeInMs > 60000 * 60) {
         timeInMs /= (60 * 60 * 1000);
         unit = "h";
      } else if (timeInMs > 60000) {
         timeInMs /= (60 * 1000);
         unit = "min";
      } else if (timeInMs > 1000) {
         timeInMs /= 1000;
         unit = "s";
      }
      return String.format("%d %s", timeInMs, unit);
   }

   /**
    * Appends the row as "key : message" at the old size. Called directly with a known key, it adds
    * a second row and points the key at the new one, leaving the old row orphaned;
    * updateItem(String, String) calls it only for unknown keys.
    */
   public synchronized int addItem(String key, String message) {
      int pos = mDataset.size();

      mDataset.add(key + " : " + message);
      mAccessMap.put(key, pos);
      Timber.i("Adding new Items %s -> %s", key, message);
      if (enabled && mReference != null && mReference.get() != null) {
         // The notification is posted to the RecyclerView's own thread. pos is captured now, and
         // an IllegalStateException from a notify the view rejects is swallowed so it cannot crash
         // the app.
         mReference.get().post(() -> {
            try {
               notifyItemInserted(pos);
            } catch (IllegalStateException ignored) {
            }
         });
      }
      return pos;
   }

   /**
    * A null ui is ignored; otherwise its key and debug text go through the keyed update below.
    */
   public synchronized void updateItem(@Nullable DebuggableUI ui) {
      if (ui != null) {
         updateItem(ui.key(), ui.debug());
      }
   }

   public synchronized void updateItem(String key, String content) {

      Integer value = mAccessMap.get(key);
      if (value != null) {
         // Rebuilds the full row text with the same "key : " prefix that addItem uses, so an
         // unchanged message compares equal and causes no redraw.
         updateItem(value, keyToTag(key) + content);
      } else {
         addItem(key, content);
      }
   }

   private String keyToTag(String key) {
      return key + " : ";
   }

   private synchronized void updateItem(int itemToReplace, String content) {

      // Skips both the write and the notification when the text is unchanged, which keeps frequent
      // identical debug updates cheap.
      if (Objects.equals(content, mDataset.get(itemToReplace))) {
         return;
      }

      mDataset.set(itemToReplace, content);


      if (enabled && mReference != null && mReference.get() != null) {
         mReference.get().post(new Runnable() {

            @Override
            public void run() {
               try {
                  notifyItemChanged(itemToReplace);
               } catch (IllegalStateException ignored) {
               }
            }
         });
      }
   }

   /**
    * Removes the row and decrements every index above it. For example, with a=0, b=1 and c=2,
    * removing a leaves b=0 and c=1. Unlike add and update, it notifies directly, whether or not
    * the adapter is enabled.
    */
   public synchronized void removeItem(String key) {
      try {
         Integer position = mAccessMap.get(key);
         if (position != null) {
            int pos = position;
            try {
               mDataset.remove(pos);
               for (String curKey : mAccessMap.keySet()) {
                  Integer curVal = mAccessMap.get(curKey);
                  if(curVal == null){
                     continue;
                  }
                  int curPos = curVal;
                  if (curPos > pos) {
                     // Putting a new value for an existing key is not a structural change, so the
                     // keySet iteration is not disturbed.
                     mAccessMap.put(curKey, curPos - 1);
                  }
               }
               mAccessMap.remove(key);
               notifyItemRemoved(pos);
            } catch (Exception e) {
               // in case we are running into concurrency issues / race-conditions we can just delete both!
               Timber.e(e, "failed to delete data ... clearing all ");
               // Clearing both collections together keeps the key-to-index invariant true after a
               // partial failure.
               mAccessMap.clear();
               mDataset.clear();
            }
         }
      } catch (Exception e) {
         Timber.e(e);
      }
   }

   public void disable() {
      this.enabled = false;
   }

   public void enable() {
      this.enabled = true;
   }


}
