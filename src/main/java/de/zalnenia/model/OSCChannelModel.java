package de.zalnenia.model;

/**
 * A channel of the oscilloscope list: its name and trace color.
 */
public class OSCChannelModel {

    private String name;
    private final int color;

    public OSCChannelModel(String name, int color) {
        this.name = name;
        this.color = color;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getColor() {
        return color;
    }
}
