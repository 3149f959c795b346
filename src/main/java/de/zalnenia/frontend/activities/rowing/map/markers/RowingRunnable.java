/*
 * A Runnable that also reports a name through getRunnableName.
 */
package de.zalnenia.frontend.activities.rowing.map.markers;

public interface RowingRunnable extends Runnable {
    String getRunnableName();
}
