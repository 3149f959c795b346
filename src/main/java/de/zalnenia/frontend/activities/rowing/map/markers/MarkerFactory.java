package de.zalnenia.frontend.activities.rowing.map.markers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import timber.log.Timber;

/**
 * Draws the marker bitmaps and converts them into the icon format of a map.
 * Every bitmap handed out is new, because markers recycle their bitmaps when destroyed.
 */
public abstract class MarkerFactory<BitmapDescriptor> {
    /**
     * Height of an opponent icon; the arrow is drawn square at the left, so its centre lies 30 px
     * from the left edge.
     */
    private static final int ICON_SIZE = 60;
    private Context context;

    public MarkerFactory(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public abstract BitmapDescriptor toIconFormat(Bitmap bitmap);

    /**
     * A number in a small white circle, used for the kilometre labels.
     */
    public BitmapDescriptor createPureTextIcon(String text) {
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(20, 20, 20, paint);
        paint.setColor(Color.BLACK);
        paint.setTextSize(25);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(text == null ? "" : text, 20, 20 - (paint.descent() + paint.ascent()) / 2, paint);
        return toIconFormat(bitmap);
    }

    /**
     * @return the drawable (a coloured arrow) as a bitmap, or null if it cannot be loaded
     */
    public Bitmap getBitmapforColor(int drawableRes) {
        return drawableToBitmap(context, drawableRes, 0, 0);
    }

    /**
     * The arrow, 60 x 60, with the user name written to its right.
     */
    public Bitmap loadOpponentMarkerImage(Context ctx, int drawableRes, String username) {
        Bitmap arrow = drawableToBitmap(ctx != null ? ctx : context, drawableRes, ICON_SIZE, ICON_SIZE);
        if (arrow == null || username == null || username.isEmpty()) {
            return arrow;
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(28);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        int width = ICON_SIZE + 8 + (int) Math.ceil(paint.measureText(username));
        Bitmap bitmap = Bitmap.createBitmap(width, ICON_SIZE, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(arrow, 0, 0, null);
        arrow.recycle();
        canvas.drawText(username, ICON_SIZE + 8, ICON_SIZE / 2f - (paint.descent() + paint.ascent()) / 2, paint);
        return bitmap;
    }

    public BitmapDescriptor loadScaledDefault(Context ctx, int drawableRes, int width, int height) {
        return toIconFormat(drawableToBitmap(ctx != null ? ctx : context, drawableRes, width, height));
    }

    /**
     * Width or height 0 takes the drawable's own size.
     */
    private static Bitmap drawableToBitmap(Context ctx, int drawableRes, int width, int height) {
        try {
            Drawable drawable = ContextCompat.getDrawable(ctx, drawableRes);
            if (drawable == null) return null;
            int w = width > 0 ? width : Math.max(drawable.getIntrinsicWidth(), ICON_SIZE);
            int h = height > 0 ? height : Math.max(drawable.getIntrinsicHeight(), ICON_SIZE);
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            drawable.setBounds(0, 0, w, h);
            drawable.draw(new Canvas(bitmap));
            return bitmap;
        } catch (Exception e) {
            Timber.w(e, "failed to load marker drawable %d", drawableRes);
            return null;
        }
    }

    public void destroy() {
        context = null;
    }
}
