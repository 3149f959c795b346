// Stand-in for MPAndroidChart's CircleShapeRenderer (scatter points drawn as filled circles).
package com.github.mikephil.charting.renderer.scatter;

import android.graphics.Canvas;
import android.graphics.Paint;

public class CircleShapeRenderer implements IShapeRenderer {
    @Override
    public void renderShape(Canvas c, float posX, float posY, float shapeSize, Paint paint) {
        paint.setStyle(Paint.Style.FILL);
        c.drawCircle(posX, posY, shapeSize / 2f, paint);
    }
}
