/*
 * Handler that spreads a list of runnables evenly over a time span and posts a final runnable
 * after them.
 */
package de.zalnenia.common;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

public class RunnableQueueExecutor extends Handler {

    public RunnableQueueExecutor() {
    }

    public RunnableQueueExecutor(Callback callback) {
        super(callback);
    }

    public RunnableQueueExecutor(Looper looper) {
        super(looper);
    }

    public RunnableQueueExecutor(Looper looper, Callback callback) {
        super(looper, callback);
    }

    public void postQueue(ArrayList<Runnable> todos, final Runnable end, int total_duration_in_ms) {

        int numts = todos.size();

        // distribute evenly over time, use minimum interval of 1ms
        int step = Math.max(1, total_duration_in_ms / (numts < 1 ? 1 : numts));
        for(int i = 0; i < todos.size(); i++){
            super.postDelayed(todos.get(i), ((long) i*step) + 2);
        }
        super.postDelayed(end, (long) step * todos.size() +500+20);
    }
}
