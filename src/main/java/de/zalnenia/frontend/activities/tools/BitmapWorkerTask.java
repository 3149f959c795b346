/*
 * Passes a bitmap given at construction through an AsyncTask, so that onPostExecute sets it on the
 * main thread; the view is held weakly, so a pending task does not keep it alive.
 */
package de.zalnenia.frontend.activities.tools;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

/**
 * Sets a prepared bitmap into an image view from a background task, if the view still exists.
 */
public class BitmapWorkerTask extends AsyncTask<Integer, Void, Bitmap> {

    private final WeakReference<ImageView> imageViewReference;
    private final Bitmap bitmap;

    public BitmapWorkerTask(ImageView imageView, Bitmap bitmap) {
        this.imageViewReference = new WeakReference<>(imageView);
        this.bitmap = bitmap;
    }

    @Override
    protected Bitmap doInBackground(Integer... params) {
        // The params are ignored and the constructor's bitmap is returned as it is, so a null
        // bitmap leaves the view unchanged.
        return bitmap;
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        ImageView imageView = imageViewReference.get();
        if (imageView != null && result != null) {
            imageView.setImageBitmap(result);
        }
    }
}
