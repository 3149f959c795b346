/*
 * Logs the wall-clock time between start, which the constructor calls, and stop under the tag
 * "tag.name"; stop clears the start, so a second stop only logs that the timer was not started.
 */
package de.zalnenia.common;

import timber.log.Timber;

public class Timer {
    private final String mTag;
    private long mStart;
    private final String mName;

    public Timer(String tag, String name) {
        mName = name;
        mTag = tag + "." + name;
        start();
    }

    public void start() {
        mStart = System.currentTimeMillis();
    }

    public void stop() {
        if (mStart == 0l) {
            Timber.tag(mTag).i("Timer not previously started");
            return;
        }
        long now = System.currentTimeMillis();
        Timber.tag(mTag).i("Timed " + (now - mStart) + "ms");
        mStart = 0l;
    }
}
