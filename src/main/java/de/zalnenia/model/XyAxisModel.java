package de.zalnenia.model;

/**
 * One point of a resistance design table.
 */
public class XyAxisModel {

    public int xAxis;
    public int yAxis;

    public XyAxisModel(int xAxis, int yAxis) {
        this.xAxis = xAxis;
        this.yAxis = yAxis;
    }

    public int getxAxis() {
        return xAxis;
    }

    public int getyAxis() {
        return yAxis;
    }
}
