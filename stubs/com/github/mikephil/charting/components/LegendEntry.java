// Stand-in for MPAndroidChart's LegendEntry (one label with its colour form).
package com.github.mikephil.charting.components;

public class LegendEntry {
    public String label;
    public Legend.LegendForm form = Legend.LegendForm.DEFAULT;
    public float formSize = Float.NaN;
    public float formLineWidth = Float.NaN;
    public int formColor = 1122867;

    public LegendEntry() {
    }

    /**
     * This stub takes no line dash effect, unlike MPAndroidChart's constructor, which takes one
     * before the colour.
     */
    public LegendEntry(String label, Legend.LegendForm form, float formSize, float formLineWidth, int formColor) {
        this.label = label;
        this.form = form;
        this.formSize = formSize;
        this.formLineWidth = formLineWidth;
        this.formColor = formColor;
    }
}
