// Stand-in for MPAndroidChart's ScatterDataSet (entries drawn as single shapes).
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.renderer.scatter.CircleShapeRenderer;
import com.github.mikephil.charting.renderer.scatter.IShapeRenderer;

import java.util.List;

public class ScatterDataSet extends DataSet<Entry> {
    private float mShapeSize = 15f;
    /**
     * Defaults to circles here, whereas MPAndroidChart's ScatterDataSet defaults to a square shape
     * renderer.
     */
    private IShapeRenderer mShapeRenderer = new CircleShapeRenderer();

    public ScatterDataSet(List<Entry> entries, String label) {
        super(entries, label);
    }

    public float getScatterShapeSize() {
        return mShapeSize;
    }

    public void setScatterShapeSize(float size) {
        mShapeSize = size;
    }

    public IShapeRenderer getShapeRenderer() {
        return mShapeRenderer;
    }

    public void setShapeRenderer(IShapeRenderer renderer) {
        mShapeRenderer = renderer;
    }
}
