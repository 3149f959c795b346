/*
 * Draws small text badges for the map, each a 40 by 40 bitmap holding a white filled circle with
 * the text in bold black centred on it, wrapped in a MapboxIcon. MapBoxFeature uses it for the
 * kilometre numbers along a route.
 */
package de.zalnenia.frontend.activities.rowing.map.mapbox;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import de.zalnenia.frontend.activities.rowing.map.markers.MapboxIcon;
import de.zalnenia.frontend.activities.rowing.map.markers.MarkerFactory;

import timber.log.Timber;

public class MapBoxMarkerFactory extends MarkerFactory<MapboxIcon> {

    public MapBoxMarkerFactory(Context c) {
        super(c);
        Timber.d("MapBoxMarkerFactory initialized");
    }

    @Override
    public MapboxIcon createPureTextIcon(String text) {
        if (text == null) {
            Timber.w("createPureTextIcon() received null text");
            // Null text becomes an empty string, so the badge is still drawn as a plain circle.
            text = "";
        }

        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(25);
        textPaint.setFakeBoldText(true);
        textPaint.setTypeface(Typeface.SANS_SERIF);
        textPaint.setTextAlign(Paint.Align.CENTER);

        // The radius-20 circle at (20, 20) fills the whole bitmap; the text is not measured, so
        // anything wider than 40 px is cut off at the bitmap edges.
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        circlePaint.setStyle(Paint.Style.FILL);
        circlePaint.setColor(Color.WHITE);

        float x = 20;
        float y = 20;

        canvas.drawCircle(x, y, 20, circlePaint);

        // Ascent is negative, so subtracting half of descent plus ascent centres the glyphs
        // vertically; for example, ascent -23 and descent 6 give a baseline of 20 + 8.5 = 28.5.
        float baseline = y - ((textPaint.descent() + textPaint.ascent()) / 2.0f);
        canvas.drawText(text, x, baseline, textPaint);

        Timber.d("Created text icon for value '%s'", text);

        return toIconFormat(bitmap);
    }

    @Override
    public MapboxIcon toIconFormat(Bitmap bitmap) {
        // A null bitmap gives a null icon; createPureTextIcon always passes a freshly created
        // bitmap.
        if (bitmap == null) {
            Timber.e("toIconFormat() received null bitmap");
            return null;
        }

        Timber.v("Bitmap converted to MapboxIcon (%dx%d)",
                bitmap.getWidth(), bitmap.getHeight());

        return new MapboxIcon(bitmap);
    }
}
