package de.zalnenia.backend.tools;

import android.os.Handler;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;

import de.zalnenia.backend.network.DefaultExecutorSupplier;
import de.zalnenia.frontend.activities.rowing.map.markers.RowingRunnable;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import timber.log.Timber;

/**
 * Implementation of {@link ChildEventListener} to perform onBackground job processing on {@link com.google.firebase.database.DatabaseReference} object updates.
 */
public abstract class ThreadedChildEventListener implements ChildEventListener {

    public static final int NO_OF_REQUIRED_EXECUTORS = 1;
    /**
     * The message queue to serve this CEE
     */
    private final BlockingQueue<DataSnapshotStringHolderWithMethodRef> mProcessQueue = new LinkedBlockingQueue<>();
    /**
     * The processor to handle the queue
     */
    private final Processor<DataSnapshotStringHolderWithMethodRef> mGenericProcessor;
    /**
     * Null when the single-argument constructor is used; subclasses then receive a null
     * targetHandler.
     */
    Handler uiHandler;

    /**
     * CTOR to create a new threaded {@link ChildEventListener}
     *
     * @param nameRef A reference for post hoc name identification. Prefer an own class here.
     */
    public ThreadedChildEventListener(final String nameRef) {
        // One processor drains the queue in FIFO order, so Firebase events are handled in arrival
        // order, off the callback thread. The thread name gets the suffix "-TCE", e.g. "Map" gives
        // "Map-TCE".
        mGenericProcessor = new Processor<DataSnapshotStringHolderWithMethodRef>(mProcessQueue, nameRef + "-TCE") {
            @Override
            public void process(DataSnapshotStringHolderWithMethodRef snapshot) {
                // The poison pill has methodID 0 and matches no case, but the run loop stops
                // before passing it here.
                switch (snapshot.getMethodID()) {
                    case DataSnapshotStringHolderWithMethodRef.METHOD_ADD:
                        ThreadedChildEventListener.this.onChildAdded(snapshot.snap, snapshot.s, uiHandler);
                        break;

                    case DataSnapshotStringHolderWithMethodRef.METHOD_CHANGE:
                        ThreadedChildEventListener.this.onChildChanged(snapshot.snap, snapshot.s, uiHandler);
                        break;
                    case DataSnapshotStringHolderWithMethodRef.METHOD_MOVE:
                        ThreadedChildEventListener.this.onChildMoved(snapshot.snap, snapshot.s, uiHandler);
                        break;
                    case DataSnapshotStringHolderWithMethodRef.METHOD_REMOVE:
                        // Removals with a null snapshot are dropped; the other kinds pass a null
                        // snapshot through.
                        if (snapshot.snap != null) {
                            ThreadedChildEventListener.this.onChildRemoved(snapshot.snap, uiHandler);
                        }
                        break;
                }
            }
        };

        // The processor starts in the constructor and blocks an executor thread on take() until
        // stopped.
        DefaultExecutorSupplier.getInstance().forRowingTasks().execute(mGenericProcessor);
    }

    /**
     * Stops the processor by a poison pill and drops pending UI callbacks.
     */
    public void destroy() {
        Timber.i("Destroying FB interface processors! ");
        // Clearing active ends the loop only after the current element. The pill wakes a take()
        // blocked on an empty queue.
        mGenericProcessor.destroy();
        try {
            mProcessQueue.put(new DataSnapshotStringHolderWithMethodRef());
        } catch (Exception e) {
            Timber.w(e, "failed to stop threaded child event listeners main processor");
        }
        Handler handler = this.uiHandler;
        if (handler != null) {
            // A null token removes every pending callback and message on this handler, including
            // ones posted by others.
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * CTOR via this()
     *
     * @param uiHandler internal responsive handler to posst back to UI
     * @param nameRef   reference for executor
     */
    public ThreadedChildEventListener(Handler uiHandler, String nameRef) {
        this(nameRef);
        // The processor is already running when the handler is assigned, so elements processed
        // earlier see null.
        this.uiHandler = uiHandler;
    }

    /**
     * Performs add a new {@link DataSnapshot} with reference to previous child name to the job queue.
     */
    @Override
    public void onChildAdded(DataSnapshot dataSnapshot, String s) {
        // offer on an unbounded LinkedBlockingQueue never blocks; the snapshot is handed to the
        // processor thread.
        mProcessQueue.offer(new DataSnapshotStringHolderWithMethodRef(dataSnapshot, s, DataSnapshotStringHolderWithMethodRef.METHOD_ADD));
    }

    /**
     * Performs add a changed {@link DataSnapshot} with reference to previous child name to the job queue.
     */
    @Override
    public void onChildChanged(DataSnapshot dataSnapshot, String s) {
        mProcessQueue.offer(new DataSnapshotStringHolderWithMethodRef(dataSnapshot, s, DataSnapshotStringHolderWithMethodRef.METHOD_CHANGE));
    }

    /**
     * Performs add a removed {@link DataSnapshot} to the job queue.
     */
    @Override
    public void onChildRemoved(DataSnapshot dataSnapshot) {
        mProcessQueue.offer(new DataSnapshotStringHolderWithMethodRef(dataSnapshot, null, DataSnapshotStringHolderWithMethodRef.METHOD_REMOVE));
    }

    /**
     * Performs add a moved {@link DataSnapshot} with reference to previous child name to the job queue.
     */
    @Override
    public void onChildMoved(DataSnapshot dataSnapshot, String s) {
        mProcessQueue.offer(new DataSnapshotStringHolderWithMethodRef(dataSnapshot, s, DataSnapshotStringHolderWithMethodRef.METHOD_MOVE));
    }

    /**
     * Forwards the cancellation directly, without a handler.
     */
    @Override
    public void onCancelled(DatabaseError databaseError) {
        // Cancellation is not queued. It runs on the calling thread with a null handler, possibly
        // before queued events are processed.
        onCancelled(databaseError, null);
    }

    /**
     * Clears the data processor
     */
    public void clear() {
        // Drops events not yet taken, including a queued poison pill.
        mProcessQueue.clear();
    }

    /**
     * See {@link ChildEventListener#onCancelled(DatabaseError)}. Handles an erroneous cancellation on the calling thread.
     *
     * @param databaseError See {@link ChildEventListener#onCancelled(DatabaseError)}.
     */
    public abstract void onCancelled(DatabaseError databaseError, Handler targetHandler);

    /**
     * See {@link ChildEventListener#onChildAdded(DataSnapshot, String)}. Performs handle a new {@link DataSnapshot} with reference to previous child name in the processor thread.
     *
     * @param data See {@link ChildEventListener#onChildAdded(DataSnapshot, String)}.
     * @param s    See {@link ChildEventListener#onChildAdded(DataSnapshot, String)}.
     */
    public abstract void onChildAdded(DataSnapshot data, String s, Handler targetHandler);

    /**
     * See {@link ChildEventListener#onChildChanged(DataSnapshot, String)}. Performs handle a changed {@link DataSnapshot} with reference to previous child name in the processor thread.
     *
     * @param data See {@link ChildEventListener#onChildChanged(DataSnapshot, String)}.
     * @param s    See {@link ChildEventListener#onChildChanged(DataSnapshot, String)}.
     */
    public abstract void onChildChanged(DataSnapshot data, String s, Handler targetHandler);

    /**
     * See {@link ChildEventListener#onChildMoved(DataSnapshot, String)}. Performs handle a moved {@link DataSnapshot} with reference to previous child name in the processor thread.
     *
     * @param data See {@link ChildEventListener#onChildMoved(DataSnapshot, String)}.
     * @param s    See {@link ChildEventListener#onChildMoved(DataSnapshot, String)}.
     */
    public abstract void onChildMoved(DataSnapshot data, String s, Handler targetHandler);

    /**
     * See {@link ChildEventListener#onChildRemoved(DataSnapshot)}. Performs handle a removed {@link DataSnapshot} in the processor thread.
     *
     * @param data See {@link ChildEventListener#onChildRemoved(DataSnapshot)}.
     */
    public abstract void onChildRemoved(DataSnapshot data, Handler targetHandler);

    /**
     * Basic processor class to keep the Threaded Child Event Listeners needed methods central in one place.
     *
     * @param <T> type of the queued elements
     */
    private static abstract class Processor<T extends Interruptable> implements RowingRunnable {

        private final BlockingQueue<T> mInputQueue;
        private final String name;
        private boolean active = true;

        public Processor(final BlockingQueue<T> sharedQueue, final String name) {
            mInputQueue = sharedQueue;
            this.name = name;
        }

        /*
         * Interrupt safe implementation
         */
        @Override
        public void run() {
            // Main work loop
            try {
                while (active) {
                    final T take = mInputQueue.take();
                    // Checked before process, so the pill never reaches subclasses.
                    if (take.shouldStop) {
                        Timber.v("Stopping %s by Poison Pill Shutdown", Thread.currentThread().getName());
                        break;
                    }
                    process(take);
                }
            } catch (final InterruptedException ex) {
            }

            // An interrupt also ends the loop and falls through to this line.
            Timber.d("RowingRunnable [%s] stopped ! ", getRunnableName());
        }

        public abstract void process(final T t);

        public void destroy() {
            active = false;
        }

        @Override
        public String getRunnableName() {
            return name;
        }
    }


    private static class DataSnapshotStringHolderWithMethodRef extends DatasSnapshotStringHolder {

        /**
         * IDs start at 1 so the default 0 marks the pill.
         */
        public static final byte METHOD_ADD = 1;
        public static final byte METHOD_CHANGE = 2;
        public static final byte METHOD_MOVE = 3;
        public static final byte METHOD_REMOVE = 4;

        byte methodID = 0;

        public DataSnapshotStringHolderWithMethodRef(DataSnapshot snap, String s, byte mHTAG) {
            super(snap, s);

            this.methodID = mHTAG;
        }

        /**
         * Builds the poison pill through DatasSnapshotStringHolder() and Interruptable(true).
         */
        public DataSnapshotStringHolderWithMethodRef() {

        }

        public byte getMethodID() {
            return methodID;
        }
    }

    /**
     * Basic tuple to hold a {@link DataSnapshot} and a corresponding {@link String} child tag.
     */
    private static class DatasSnapshotStringHolder extends Interruptable {

        DataSnapshot snap;
        String s;

        // Normal init
        public DatasSnapshotStringHolder(DataSnapshot snap, String s) {
            this.snap = snap;
            this.s = s;
        }

        public DatasSnapshotStringHolder() {
            super(true);
        }
    }

    /**
     * Base class for queue elements, allows a poison pill to stop the processor
     */
    private static class Interruptable {

        /**
         * False for normal elements; only the no-argument holder constructors set it true.
         */
        boolean shouldStop = false;

        // Normal init
        public Interruptable() {
        }

        public Interruptable(final boolean shouldStop) {
            this.shouldStop = shouldStop;
            Timber.d("Injecting poison pill to executor");
        }
    }

    /**
     * Modified data holder class
     */
    private static class DataSnapshotHolder extends Interruptable {
        DataSnapshot data;

        public DataSnapshotHolder(DataSnapshot datasnap) {
            data = datasnap;
        }

        protected DataSnapshotHolder() {
            super(true);
        }
    }
}
