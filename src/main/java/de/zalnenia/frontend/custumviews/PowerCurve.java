/*
 * Draws each row of data as a polyline in the paint at the same index. The x coordinate steps one
 * pixel per sample across the first 900 samples. Nothing is drawn while data is null.
 */
package de.zalnenia.frontend.custumviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class PowerCurve extends View {
	private float[][] data; 
	private Paint paint[];
	private final static int WIDTH = 900;
	private final static int TYPES = 3;
	
	@SuppressWarnings("unused")
	private byte rowerNumber;
	
	public PowerCurve(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.invalidate();
		
	}

	@Override
	public void onDraw (Canvas canvas) {
		super.onDraw(canvas);
		if (this.data != null) {
			for (int j = 0; j < data.length; j++) {
				for (int i = 0; i < PowerCurve.WIDTH-1; i++) {
					canvas.drawLine(i, data[j][i], i + 1, data[j][i+1], paint[j]);
				}
			}
		}
	}
}
