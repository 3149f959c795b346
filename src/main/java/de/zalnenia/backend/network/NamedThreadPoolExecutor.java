/*
 * Renames a worker thread to a RowingRunnable's name while it runs that task and restores the
 * previous name afterwards; any other task leaves the name alone.
 */
package de.zalnenia.backend.network;

import de.zalnenia.frontend.activities.rowing.map.markers.RowingRunnable;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * A pool whose worker thread carries the name of the RowingRunnable it is running, and its own
 * name again afterwards.
 */
public class NamedThreadPoolExecutor extends ThreadPoolExecutor {

    /**
     * Kept per worker thread, because beforeExecute and afterExecute both run on the thread that
     * executes the task.
     */
    private final ThreadLocal<String> originalName = new ThreadLocal<>();

    public NamedThreadPoolExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit,
                                   BlockingQueue<Runnable> workQueue, ThreadFactory threadFactory) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory);
    }

    @Override
    protected void beforeExecute(Thread t, Runnable r) {
        super.beforeExecute(t, r);
        if (r instanceof RowingRunnable) {
            originalName.set(t.getName());
            t.setName(((RowingRunnable) r).getRunnableName());
        }
    }

    @Override
    protected void afterExecute(Runnable r, Throwable t) {
        super.afterExecute(r, t);
        String name = originalName.get();
        if (name != null) {
            Thread.currentThread().setName(name);
            // Cleared so that a later task on this thread that is not a RowingRunnable does not
            // restore a stale name.
            originalName.remove();
        }
    }
}
