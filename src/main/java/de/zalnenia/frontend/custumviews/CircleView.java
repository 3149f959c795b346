/*
 * Draws black axes through the view's centre, a filled red circle of radius 100 px at that centre,
 * and, once drawNewLine has been called, a blue line segment. The line's endpoints are kept in
 * fields and redrawn on each onDraw.
 */
package de.zalnenia.frontend.custumviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class CircleView extends View {

    private Paint circlePaint;
    private Paint axisPaint;
    private Paint linePaint;

    /**
     * -1 means no line yet; a call with a start of exactly -1 is therefore also treated as no
     * line.
     */
    private float startX = -1, startY = -1;
    private float endX = -1, endY = -1;

    public CircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CircleView(Context context) {
        super(context);
        init();
    }

    private void init() {
        circlePaint = new Paint();
        circlePaint.setColor(Color.RED);
        circlePaint.setStyle(Paint.Style.FILL);
        circlePaint.setAntiAlias(true);

        axisPaint = new Paint();
        axisPaint.setColor(Color.BLACK);
        axisPaint.setStrokeWidth(5);

        linePaint = new Paint();
        linePaint.setColor(Color.BLUE);
        linePaint.setStrokeWidth(8);
        linePaint.setAntiAlias(true);

    }

    /**
     * The end point sits 50 px right and 50 px up from the start, since screen y grows downward:
     * (200, 300) gives (250, 250). invalidate schedules onDraw to show it.
     */
    public void drawNewLine(float startX, float startY) {
        this.startX = startX;
        this.startY = startY;
        this.endX = startX + 50;
        this.endY = startY - 50;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int width = getWidth();
        int height = getHeight();
        int centerX = width / 2;
        int centerY = height / 2;

        // Zeichnen der X- und Y-Achse
        canvas.drawLine(0, centerY, width, centerY, axisPaint); // X-Achse
        canvas.drawLine(centerX, 0, centerX, height, axisPaint); // Y-Achse

        canvas.drawCircle(centerX, centerY, 100, circlePaint);

        // Both start coordinates must differ from -1 before the blue line is drawn over the axes
        // and circle.
        if (startX != -1 && startY != -1) {
            // Zeichnen einer neuen blauen Linie ab der neuen Position
            canvas.drawLine(startX, startY, endX, endY, linePaint);
        }
    }
}
