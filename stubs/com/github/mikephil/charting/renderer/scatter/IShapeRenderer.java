// Stand-in for MPAndroidChart's IShapeRenderer (the shape drawn for each scatter point).
package com.github.mikephil.charting.renderer.scatter;

import android.graphics.Canvas;
import android.graphics.Paint;

public interface IShapeRenderer {
    void renderShape(Canvas c, float posX, float posY, float shapeSize, Paint paint);
}
