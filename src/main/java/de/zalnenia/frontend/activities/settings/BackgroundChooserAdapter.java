package de.zalnenia.frontend.activities.settings;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import de.zalnenia.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import timber.log.Timber;

/**
 * Grid adapter for background thumbnails; the selected item gets a white backdrop.
 */
public class BackgroundChooserAdapter extends BaseAdapter {
    /**
     * A reference to the parent context
     */
    private final WeakReference<Context> context;
    /**
     * Held by reference: changes to the caller's list show after notifyDataSetChanged.
     */
    private final ArrayList<Bitmap> bitmapList;
    /**
     * Starts at 0, so the first item is highlighted until a position is set.
     */
    private int selectedPosition = 0;
    private int lastSelectedPosition = -1;

    /**
     * @param context the activity used to inflate the item layouts
     * @param bitmapList the images to show
     */
    public BackgroundChooserAdapter(Context context, ArrayList<Bitmap> bitmapList) {
        this.context = new WeakReference<>(context);
        this.bitmapList = bitmapList;

    }

    @Override
    public int getCount() {
        return bitmapList.size();
    }

    @Override
    public Object getItem(int position) {
        // Items and ids carry no data; callers must work with the position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // convertView is ignored and a fresh item is inflated on every call. The context must be
        // an Activity that is still alive.
        RelativeLayout layout = (RelativeLayout) ((Activity) context.get()).getLayoutInflater()
                .inflate(R.layout.background_chooser_item, parent, false);

        ImageView imageView = (ImageView) layout.findViewById(R.id.image_holder);
        try {
            //if the index of the bitmap has an image, then set it
            if (position >= 0 && position < bitmapList.size()) {
                imageView.setImageBitmap(bitmapList.get(position));
            } else {
                imageView.setImageResource(R.drawable.background_blue);
                Timber.i("invalid position so we are using default background image for this");
            }
        } catch (ArrayIndexOutOfBoundsException exc) {
            Timber.d(exc, "Error in background chooser");
        }

        if (position == selectedPosition) {
            layout.setBackgroundResource(R.color.white);
        } else {
            layout.setBackgroundResource(0);
        }
        return layout;
    }

    /**
     * Sets the selected position and remembers the previous one if it changed
     *
     * @param position which position should be set as selected
     */
    public void setSelectedPosition(int position) {
        // The previous value changes only when the position changes: 2→5 stores 2, and a second 5
        // keeps 2.
        if (selectedPosition != position) {
            lastSelectedPosition = selectedPosition;
        }
        selectedPosition = position;

    }


}
