package de.zalnenia.frontend.activities.rowing.map.markers;

/**
 * An item that can show itself in the map debugger list: key names its row, debug gives its text.
 */
public interface DebuggableUI {
    String key();

    String debug();
}
