package de.zalnenia.backend.network;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;

import de.zalnenia.frontend.activities.rowing.map.core.ErgoMapFeature;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

/**
 * Process-wide singleton that owns the thread pools, the scheduled executors and the named handler
 * threads. Fixed pools are built once in the constructor. The rowing pool and named pools are
 * built on first request.
 */
public class DefaultExecutorSupplier
{
    /**
     * number of cores to decide number of threads
     */
    private static final int NUMBER_OF_CORES           =
            Runtime.getRuntime().availableProcessors();
    /**
     * thread pool executor for background tasks
     */
    private final        ThreadPoolExecutor mForBackgroundTasks;
    /**
     * thread pool executor for light weight background tasks for pings
     */
    private final ThreadPoolExecutor mForLightWeightBackgroundTasks;
    /**
     * thread pool executor for heavy tasks like uploads
     */
    private final ThreadPoolExecutor mForHeavyTasks;
    /**
     * thread pool executor for logging tasks
     */
    private final ThreadPoolExecutor highSpeedTasks;
    /**
     * thread pool executor for heavy logging tasks
     */
    private final ThreadPoolExecutor forHeavyLoggingTasks;

    /**
     * thread pool executor for general background tasks (writers)
     */
    private final ThreadPoolExecutor mGeneralBackgroundTasks;
    /**
     * thread pool executor for accessing hardware
     */
    private final ThreadPoolExecutor mForHardware;

    /**
     * Static and concurrent, because shutdownAllScheduledExecutors removes entries while iterating
     * the key set, which this map allows.
     */
    private final static Map<String, ScheduledExecutorService> scheduledExecutors =
            new ConcurrentHashMap<>      ();
    private              ThreadPoolExecutor             mForRowingTasks;
    private              Map<String, PriorityThreadFactoryRowing> mFactoryMap;
    private              Map<String, ThreadPoolExecutor>          mPoolMap;
    /**
     * Named handler threads and handlers, held weakly
     */
    private final        Map<String, WeakReference<HandlerThread>>    handlerThreads =
            new HashMap<>();
    /**
     * Like handlerThreads, this holds only weak references, so entries can outlive their object
     * and every read must check for a cleared reference. Neither map is synchronized.
     */
    private final        Map<String, WeakReference<Handler>>          handlers       =
            new HashMap<>();

    /**
     * Pool sizes scale with the core count. On 4 cores the network pool runs 8 threads, the two
     * logging pools 4 each, writers 8 up to 32 and hardware 4 up to 16.
     */
    private DefaultExecutorSupplier()
    {
        // setting the thread factory
        final PriorityThreadFactory backgroundPriorityThreadFactory =
                new PriorityThreadFactory(3, "Network");

        final PriorityThreadFactory pingFactory =
                new PriorityThreadFactory(5, "Ping");

        final PriorityThreadFactory uploadsFactory =
                new PriorityThreadFactory(7, "Uploads");

        final PriorityThreadFactory loggingThreadFactory =
                new PriorityThreadFactory(2, "LogCatcher");

        final PriorityThreadFactory writersThredFactory =
                new PriorityThreadFactory(-1, "Writers");

        final PriorityThreadFactory heavyLoggingThreadFactory =
                new PriorityThreadFactory(16, "Logging");


        final PriorityThreadFactory hardware =
                new PriorityThreadFactory(-10, "Hardware");

        // Every pool uses an unbounded queue, so extra tasks wait in the queue instead of adding
        // threads past the core size. Without allowCoreThreadTimeOut, the keep-alive only affects
        // threads above the core size.
        mForBackgroundTasks = new ThreadPoolExecutor(
                NUMBER_OF_CORES * 2,
                NUMBER_OF_CORES * 2,
                60,
                TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(),
                backgroundPriorityThreadFactory
        );

        mForLightWeightBackgroundTasks = new ThreadPoolExecutor(
                               2,
                               2,
                               5,
                               TimeUnit.SECONDS,
                               new LinkedBlockingQueue<>(),
                               pingFactory);

        mForHeavyTasks = new ThreadPoolExecutor(7,
                                                16,
                                                120L,       // Kill threads that stay idle for more than two minutes
                                                TimeUnit.SECONDS,
                                                new LinkedBlockingQueue<Runnable>(),
                                                uploadsFactory);

        highSpeedTasks       = new ThreadPoolExecutor(
                NUMBER_OF_CORES,
                NUMBER_OF_CORES,
                 10,
                TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(),
                loggingThreadFactory
        );
        forHeavyLoggingTasks = new ThreadPoolExecutor(
                NUMBER_OF_CORES,
                NUMBER_OF_CORES,
                15,
                TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(),
                heavyLoggingThreadFactory
        );

        mGeneralBackgroundTasks = new ThreadPoolExecutor(
                NUMBER_OF_CORES * 2,
                NUMBER_OF_CORES * 8,
                3,
                TimeUnit.HOURS,
                new LinkedBlockingQueue<Runnable>(),
                writersThredFactory
        );


        mForHardware = new ThreadPoolExecutor(
                NUMBER_OF_CORES,
                NUMBER_OF_CORES * 4,
                2,
                TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(),
                hardware);
    }

    // <!-----------------------------------
    // Singleton

    public static DefaultExecutorSupplier getInstance()
    {
        // The holder class is initialized on the first call, and the JVM runs that initialization
        // once even under concurrent calls.
        return Holder.INSTANCE;
    }

    /**
     * Lazy holder for the singleton instance
     */
    private static class Holder
    {
        private static final DefaultExecutorSupplier INSTANCE = new DefaultExecutorSupplier();
    }

    // <!-----------------------------------
    // Rowing !

    /**
     * Initialize the row pool, shutting down a previous one. Pool size depends on the maximum number of opponents on the map.
     *
     */
    private void initializeRowingPool()
    {
        // shutdownNow interrupts the old pool's running tasks and drops its queued ones.
        if (mForRowingTasks != null) mForRowingTasks.shutdownNow();
        final PriorityThreadFactoryRowing rowThreadFactory =
                new PriorityThreadFactoryRowing(3, "RowPool");

        // For example, 5 opponents give 5 * 2 + 7 = 17 core threads and 34 at most.
        final int CORE_SIZE = (int) ErgoMapFeature.MAX_OPPONENTS_ON_MAP * 2 + 7;
        final int MAX_SIZE  = CORE_SIZE * 2;
        Timber.i("Initializing Row-Pool Threads with %d core threads, max %d threads", CORE_SIZE,
                MAX_SIZE);

        mForRowingTasks = new NamedThreadPoolExecutor(CORE_SIZE, MAX_SIZE, 1, TimeUnit.MINUTES,
                new LinkedBlockingQueue<Runnable>(), rowThreadFactory);
        // Core threads may also end after one minute idle, so an unused pool holds no threads.
        mForRowingTasks.allowCoreThreadTimeOut(true);
    }

    public synchronized ThreadPoolExecutor forRowingTasks()
    {
        if (mForRowingTasks == null) initializeRowingPool();
        return mForRowingTasks;
    }

    // <!-----------------------------------
    // Named pools


    public Thread newThreadWithPool(final String name, final Runnable cmd)
    {
        // Returns an unstarted thread from a factory kept per name. The pool built with it only
        // holds that factory and is shut down with the others; cmd never runs on it. Later calls
        // with the same name reuse both.
        if (mFactoryMap == null) mFactoryMap = new HashMap<>();
        if (mPoolMap == null) mPoolMap = new HashMap<>();

        // get the pool for that name or create a new one
        ThreadPoolExecutor pool = mPoolMap.get(name);

        if (pool == null)
        {
            PriorityThreadFactoryRowing factory = mFactoryMap.get(name);
            if (factory == null)
            {
                factory = new PriorityThreadFactoryRowing(8, name);
                factory.overrideUncaughtExceptionHandler(false);
                mFactoryMap.put(name, factory);
            }
            pool = new ThreadPoolExecutor(
                    NUMBER_OF_CORES * 2,
                    NUMBER_OF_CORES * 4,
                    10,
                    TimeUnit.HOURS,
                    new LinkedBlockingQueue<Runnable>(),
                    factory
            );
            mPoolMap.put(name, pool);
        }

        // create an unstarted thread for the cmd from the pool's factory
        return pool.getThreadFactory().newThread(cmd);
    }

    // <!-----------------------------------
    // Handler/Looper stuff

    public void registerHandler(final String name, final Handler handler)
    {
        // Replaces any handler under that name. Only a weak reference is kept, so the caller must
        // hold the handler for it to stay registered.
        handlers.put(name, new WeakReference<>(handler));
    }

    public void unregisterHandler(final String name)
    {
        handlers.remove(name);
    }

    public void registerHandlerThread(final String name, final HandlerThread thread)
    {
        handlerThreads.put(name, new WeakReference<>(thread));
    }

    public void registerHandlerThread(final HandlerThread thread)
    {
        // Keyed by the thread's own name, so newBackgroundHandler with that name finds it.
        registerHandlerThread(thread.getName(), thread);
    }

    public Handler getUIHandler()
    {
        // A new handler on each call. It is not stored, so onDestroy does not clear its messages.
        return new Handler(Looper.getMainLooper());
    }

    /**
     * You will receive a new HandlerThread that you should start yourself and add something to its Looper. Otherwise
     * you will never receive any events.
     *
     * @param name A non-null name for the thread
     *
     * @return A new HandlerThread, unstarted!
     *
     * @see #newBackgroundHandler(String)
     * @see #getUIHandler
     */
    public HandlerThread getHandlerThread(final String name)
    {
        // The new entry replaces any thread registered under the same name.
        if (name == null)
        {
            throw new IllegalArgumentException("You must give each Thread a name");
        } else
        {
            final HandlerThread thread = new HandlerThread(name);
            handlerThreads.put(name, new WeakReference<>(thread));
            return thread;
        }
    }

    public Handler newBackgroundHandler(final String name)
    {
        return newBackgroundHandler(name, Process.THREAD_PRIORITY_DEFAULT);
    }

    public Looper getHardwareSampleLooper()
    {
        // Later calls reuse the "HWSHandler" thread while its handler is still referenced.
        // Priority 8 only applies when a new thread is made.
        return newBackgroundHandler("HWSHandler", 8).getLooper();
    }

    /**
     * @param name The name of the handlerThread. Will be reused if called again.
     * @param priority The thread priority; 0 keeps the default
     *
     * @return A handler on a started HandlerThread, reused if still referenced.
     *
     * @see #getHandlerThread
     */
    public Handler newBackgroundHandler(final String name, final int priority)
    {

        // Returns the cached handler if it is still referenced. Otherwise it returns a new handler
        // on the cached thread if that thread is still referenced. In all other cases a new thread
        // is started and replaces the entry.
        if (name == null)
        {
            throw new IllegalArgumentException("You must give each Thread a name");
        } else
        {
            WeakReference<HandlerThread> weakThread;
            WeakReference<Handler>       weakHandler;
            Handler                      handler;

            HandlerThread thread;

            // 1. tries to retrieve a valid HandlerThread
            weakThread = handlerThreads.get(name);
            if (weakThread != null)
            {
                Timber.d("Reusing a named thread. Why did you close it ? ");
                // The thread was collected and its entry is dropped, but the handler lookup below
                // still runs and may return a live handler.
                if (weakThread.get() == null)
                {
                    Timber.w("Handler thread is gone. Removing");
                    handlerThreads.remove(name);
                }
                weakHandler = handlers.get(name);
                // With no handler entry, a running registered thread gets a new handler; otherwise
                // a new thread replaces it below.
                if (weakHandler != null)
                {
                    handler = weakHandler.get();
                    if (handler != null) return handler;
                    else
                    {
                        Timber.w("Weak Handler ref lost (%s). Removing from map", name);
                        handlers.remove(name);

                        thread = weakThread.get();
                        if (thread != null)
                        {
                            handler = new Handler(thread.getLooper());
                            handlers.put(name, new WeakReference<>(handler));
                            return handler;
                        }
                    }
                } else
                {
                    thread = weakThread.get();
                    if (thread != null && thread.isAlive())
                    {
                        handler = new Handler(thread.getLooper());
                        handlers.put(name, new WeakReference<>(handler));
                        return handler;
                    }
                }
                // The old thread is gone or not running, so a new one is started below.
            }

            // 2. create a new one and add to list
            thread = new HandlerThread(name);
            // Any priority other than 0 goes to Thread.setPriority, which accepts only 1 to 10 and
            // throws IllegalArgumentException otherwise.
            if (priority != Process.THREAD_PRIORITY_DEFAULT) thread.setPriority(priority);
            // Must start before getLooper, which returns null for a thread that is not alive and
            // otherwise waits for the looper.
            thread.start();
            // Replaces any earlier entry under this name, even one whose thread is still running.
            handlerThreads.put(name, new WeakReference<>(thread));

            // 3. create a new handler for that thread, add to the list and return it
            handler = new Handler(thread.getLooper());
            handlers.put(name, new WeakReference<>(handler));
            return handler;

        }
    }

    public Thread newThread(final Runnable runnable)
    {
        // An unstarted thread from the uploads factory; it does not run on that pool.
        return mForHeavyTasks.getThreadFactory().newThread(runnable);
    }

    // <!-----------------------------------
    // Cleanup !
    public void onDestroy()
    {
        // Executors go first, then handlers and handler threads. An exception while shutting down
        // executors skips the handler cleanup.
        try
        {
            shutdownExecutors();
            releaseAllHandlersAndThreads();
        } catch (Exception e)
        {
            Timber.e(e, "Failed to shutdown ThreadPool !");
        }
    }

    private void releaseAllHandlersAndThreads()
    {
        Timber.d("Shutting down possibly %d handlerThreads and %d handlers",
                 handlerThreads.size(), handlers.size());
        // Handlers are cleared first, so their queued messages are dropped rather than handled
        // when the loopers quit.
        shutDownHandlers();
        shutdownHandlerThreads();
        handlers.clear();
        handlerThreads.clear();
    }

    /**
     * Quits all handler threads that are still referenced.
     */
    private void shutdownHandlerThreads()
    {
        WeakReference<HandlerThread> weakThread;
        HandlerThread                halted;
        for (final String threadName : handlerThreads.keySet())
        {
            weakThread = handlerThreads.get(threadName);
            if (weakThread == null) continue;

            halted = weakThread.get();
            if (halted != null)
            {
                // Stays true only if quitSafely threw, so the log prints false on success.
                boolean halt = true;
                try
                {
                    // Messages already due are still handled; later ones are dropped before the
                    // looper stops.
                    halted.quitSafely();
                    halt = false;
                } catch (Exception e)
                { /* Its fine */ }
                Timber.d("Shutdown of %s completed ? %b", threadName, halt);
            }
        }
    }

    private void shutDownHandlers()
    {
        Handler handler;
        WeakReference<Handler> weakHandler;
        for (final String handlerName : handlers.keySet())
        {
            weakHandler = handlers.get(handlerName);
            if (weakHandler == null) continue;

            handler = weakHandler.get();

            if (handler != null)
            {
                boolean halt = true;
                try
                {
                    // A null token removes every pending callback and message of this handler.
                    handler.removeCallbacksAndMessages(null);
                    halt = false;

                } catch (Exception e)
                { /* Its fine */ }
                Timber.d("Shutdown of %s completed ? %b", handlerName, halt);
            }
        }
    }

    /**
     * The rowing and hardware pools are not shut down here. Named pools stay in mPoolMap after
     * shutdown.
     */
    private void shutdownExecutors()
    {
        shutdownAndAwaitTermination(mForBackgroundTasks);
        shutdownAndAwaitTermination(mForLightWeightBackgroundTasks);
        shutdownAndAwaitTermination(highSpeedTasks);
        shutdownAndAwaitTermination(mGeneralBackgroundTasks);
        shutdownAndAwaitTermination(mForHeavyTasks);
        shutdownAndAwaitTermination(forHeavyLoggingTasks);
        if (mPoolMap != null)
        {
            Timber.d("Closing %d ThreadGroups", mPoolMap.size());
            for (final String threadName : mPoolMap.keySet())
                shutdownAndAwaitTermination(mPoolMap.get(threadName));
        }
        shutdownAllScheduledExecutors();
    }

    /**
     * Two-phase shutdown that can block up to 6 seconds per pool. The six fixed pools alone may
     * take 36 seconds.
     */
    private void shutdownAndAwaitTermination(final ExecutorService pool)
    {
        if (pool == null) return;
        pool.shutdown(); // Disable new tasks from being submitted
        try
        {
            // Wait a while for existing tasks to terminate
            if (!pool.awaitTermination(3, TimeUnit.SECONDS))
            {
                pool.shutdownNow(); // Cancel currently executing tasks
                // Wait a while for tasks to respond to being cancelled
                if (!pool.awaitTermination(3, TimeUnit.SECONDS))
                    System.err.println("Pool did not terminate");
            }
        } catch (final InterruptedException ie)
        {
            // (Re-)Cancel if current thread also interrupted
            pool.shutdownNow();
            // Preserve interrupt status
            Thread.currentThread().interrupt();
        }
    }
    // <!-----------------------------------
    // Scheduled Tasks

    /**
     * Get a ScheduledThreadPoolExecutor with one PriorityThreadFactory and a core pool size. This is not using the rowing specific pools and should not be used as such!
     * An existing executor with that name is reused unless it was shut down.
     *
     * @param name     Name of both the executor and the thread
     * @param priority The priority of the created threads
     * @param poolSize The number of corePool threads
     *
     * @return The ScheduledThreadPoolExecutor for that name
     */
    public synchronized ScheduledExecutorService getScheduledExecutorService(final String name,
            final int priority,
            final int poolSize)
    {
        ScheduledExecutorService executor = scheduledExecutors.get(name);

        // A shut-down executor is replaced, so a fresh one is returned after onDestroy. Priority
        // and poolSize only matter on creation.
        if (executor == null || executor.isShutdown())
        {
            executor = new ScheduledThreadPoolExecutor(poolSize, new PriorityThreadFactory(priority,
                    name));
            scheduledExecutors.put(name, executor);
        }
        return executor;
    }

    public synchronized void shutdownScheduledExecutorService(String name)
    {
        ScheduledExecutorService executorService = scheduledExecutors.get(name);
        if (executorService != null)
        {
            executorService.shutdown();
            try
            {
                // Waits at most one second before interrupting. The entry is removed either way.
                if (!executorService.awaitTermination(1000, TimeUnit.MILLISECONDS))
                {
                    executorService.shutdownNow();
                }
            } catch (InterruptedException e)
            {
                Thread.currentThread().interrupt();
            }
            scheduledExecutors.remove(name);
        }
    }

    public void shutdownAllScheduledExecutors()
    {
        // Each executor may block up to one second, so n executors may block about n seconds.
        for (String name : scheduledExecutors.keySet())
            shutdownScheduledExecutorService(name);
    }

    /**
     * The fixed pools are never rebuilt. After onDestroy all of them except the hardware pool
     * reject new tasks with RejectedExecutionException.
     */
    public ThreadPoolExecutor forGeneralBackgroundThreads()
    {
        return mGeneralBackgroundTasks;
    }

    public ThreadPoolExecutor forHardware()
    {
        return mForHardware;
    }

    /**
     * @return {@link ThreadPoolExecutor} for heavy background tasks
     */
    public ThreadPoolExecutor forHeavyBackgroundTasks()
    {
        return mForHeavyTasks;
    }

    public ThreadPoolExecutor forHeavyLoggingTasks()
    {
        return forHeavyLoggingTasks;
    }

    /**
     * Backed by highSpeedTasks, whose threads come from the "LogCatcher" factory.
     */
    public ThreadPoolExecutor forLoggingTasks()
    {
        return highSpeedTasks;
    }

    /**
     * Backed by mForBackgroundTasks, whose threads come from the "Network" factory.
     */
    public ThreadPoolExecutor forNetworkTasks()
    {
        return mForBackgroundTasks;
    }

    public ThreadPoolExecutor forPings()
    {
        return mForLightWeightBackgroundTasks;
    }
}
