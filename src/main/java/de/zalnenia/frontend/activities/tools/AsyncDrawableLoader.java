/*
 * loadInto records the requested resource for the view in a weak map, decodes the drawable on a
 * background executor and posts the result back to the view. The posted step sets the drawable
 * only if that resource is still the last one requested for the view. Both map accesses are
 * synchronized on the map, because writes come from the caller's thread and reads from the posted
 * task.
 */
package de.zalnenia.frontend.activities.tools;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;
import androidx.core.content.res.ResourcesCompat;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

import de.zalnenia.backend.network.DefaultExecutorSupplier;

import timber.log.Timber;

/**
 * Decodes drawables off the UI thread and sets them into their view. When several loads target
 * the same view, only the last requested one is set.
 */
public class AsyncDrawableLoader {

    /**
     * Weak keys let views that are gone drop out of the map.
     */
    private static final Map<ImageView, Integer> sLastRequest = new WeakHashMap<>();

    private AsyncDrawableLoader() {
    }

    public static void loadInto(ImageView target, @DrawableRes final int res) {
        if (target == null) return;
        synchronized (sLastRequest) {
            sLastRequest.put(target, res);
        }
        // Held weakly, so the queued task does not keep the view alive.
        final WeakReference<ImageView> ref = new WeakReference<>(target);
        DefaultExecutorSupplier.getInstance().forGeneralBackgroundThreads().execute(() -> {
            ImageView view = ref.get();
            if (view == null) return;
            final Drawable drawable;
            try {
                drawable = ResourcesCompat.getDrawable(view.getResources(), res, view.getContext().getTheme());
            } catch (Exception e) {
                // On failure the view keeps whatever it showed before.
                Timber.e(e, "failed to load drawable %d", res);
                return;
            }
            view.post(() -> {
                synchronized (sLastRequest) {
                    Integer last = sLastRequest.get(view);
                    // With A requested and then B on the same view, the last entry is B, so if A
                    // finishes later its drawable is dropped.
                    if (last == null || last != res) return;
                }
                view.setImageDrawable(drawable);
            });
        });
    }
}
