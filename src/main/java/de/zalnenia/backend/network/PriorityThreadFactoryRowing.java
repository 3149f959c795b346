/*
 * Creates named threads in one thread group, each setting its own Android priority at start before
 * running the task. The constructor is package-private, so only code in this package can create
 * one.
 */
package de.zalnenia.backend.network;

import java.util.concurrent.ThreadFactory;

import timber.log.Timber;

public class PriorityThreadFactoryRowing implements ThreadFactory
{
    private final String name;
    private ThreadGroup threadGroup;

    private int count ;
    final int mThreadPriority;

    private boolean overrideUncaughtExceptionHandler;

    PriorityThreadFactoryRowing(int threadPriority, String name) {
        this.mThreadPriority = threadPriority;
        this.name = name;
        if (threadGroup == null)
            threadGroup = new ThreadGroup(name);
        count = 0;
        this.overrideUncaughtExceptionHandler= true;
    }

    @Override
    public Thread newThread(final Runnable r)
    {
        // Thread names are the factory name plus a counter that goes up with each thread created;
        // for example, the name io gives io-0 and then io-1.
        String threadName = name+"-"+count;
        Runnable wrapperRunnable;
        wrapperRunnable = new  Runnable() {

            @Override
            public void run() {
                // The priority must be set from inside the running thread, since setThreadPriority
                // acts on the caller; if it fails, the error is logged and the task still runs.
                try{ android.os.Process.setThreadPriority(mThreadPriority); }
                catch (Throwable t)
                {
                    Timber.e(t);
                }

                r.run();
            }
        };
        Thread thread = new Thread(threadGroup,wrapperRunnable, threadName);
        count++;
        return thread;
    }

    public void overrideUncaughtExceptionHandler(boolean override)
    {
        this.overrideUncaughtExceptionHandler = override;
    }

}
