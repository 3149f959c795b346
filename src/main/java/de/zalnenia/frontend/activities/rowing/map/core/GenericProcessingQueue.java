/*
 * Runs a subclass's process() on its own executor thread, turning queued inputs into queued
 * outputs. Producers push inputs with requestComputation into a bounded incoming queue, and the
 * worker in run() takes them one by one. Non-null results go into a bounded outgoing queue, which
 * the drawing side reads with getResult, getResults or reduce. start() must be called before
 * anything is consumed. stop() ends the worker by putting a poison pill into the same incoming
 * queue, so the pill is handled in order with the data.
 */
package de.zalnenia.frontend.activities.rowing.map.core;

import de.zalnenia.backend.network.DefaultExecutorSupplier;
import de.zalnenia.frontend.activities.rowing.map.markers.RowingRunnable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

import timber.log.Timber;

/**
 * Generic processing queue
 * <p>
 * Accepts any data input / converts into any output
 * Runs on its own thread to keep data running smoothly even if ui overlay is rendered
 * Will limit data access max by defined setup
 *
 * Methods used:
 * start() => start thread
 * requestComputation => requests processing by pushing data into the queue
 * getResult() => access queued result
 *
 * stop() => end thread
 */
public abstract class GenericProcessingQueue<IncomingType, OutgoingType> implements RowingRunnable {

    /**
     * Entries are wrapped in PoisonPill so that the stop marker can travel through the same queue
     * as the data.
     */
    private final LinkedBlockingQueue<PoisonPill<IncomingType>> mIncoming;
    private final LinkedBlockingQueue<PoisonPill<OutgoingType>> mOutQueue;
    protected final int maxElements;

    /**
     * Untagged logger until start() replaces it with one tagged by the queue's id.
     */
    Timber.Tree log = Timber.asTree();

    private String name;


    public GenericProcessingQueue() {
        this(ErgoMapFeature.FRAME_RATE);
    }


    public GenericProcessingQueue(int framerate) {
        // Both queues are bounded by the frame rate. Example: 30 gives room for 30 pending inputs
        // and 30 unread results.
        mIncoming = new LinkedBlockingQueue<>(framerate);
        mOutQueue = new LinkedBlockingQueue<>(framerate);
        name = "";

        maxElements = framerate;
    }


    public void requestComputation(IncomingType mData) {


        // Null input is refused with an unchecked exception, so process() never gets null from
        // this path.
        if (mData == null) {
            throw new RuntimeException("Null data incoming!");
        }

        // When the queue is full, the whole backlog is dropped in favour of the newest input.
        // Example: 30 pending items are cleared, then the new one is enqueued. The second offer
        // can still fail if another producer refills the queue in between.
        if (!mIncoming.offer(new PoisonPill(mData))) {

            log.d("Cleaning processing items....too many entries....[%s]", name);

            mIncoming.clear();
            if (!mIncoming.offer(new PoisonPill(mData))) {
                log.e("Fatal error- could not enqueue next datasets");
            }
        }

    }

    public void start(String id) {
        name = id;

        log = Timber.tag("GPQ[" + name + "]");


        // The executor calls run() on a separate thread, so this returns at once.
        DefaultExecutorSupplier.getInstance().forRowingTasks().execute(this);
    }


    public abstract OutgoingType         process(IncomingType data);

    public void stop() {
        log.d("Stopping GPQ [%s]", name);


        // Results not yet read are dropped on stop.
        mOutQueue.clear();
        PoisonPill<IncomingType> pill = new PoisonPill<>();
        pill.setKilling();
        // Clearing first means put() finds room and does not block, and the pill becomes the
        // worker's next element.
        mIncoming.clear();
        try {
            mIncoming.put(pill);
        }
        catch(InterruptedException e) {

        }

         // Also ends the loop for a worker that checks the flag before it reaches the pill.
         stopRunner();


    }

    @Override
    public String getRunnableName() {
        return "GPQ-" + name;
    }


    @Override
    public void run() {
        log.d("Generic Processing queue starting....(%s)", name);

        while (runner) {
            try {

                // Blocks until an input or the pill arrives.
                PoisonPill<IncomingType> element = mIncoming.take();

                if(element.isPoison()) {

                    log.v("Stopping %s by Poison Pill Shutdown", Thread.currentThread().getName());
                    Timber.d("RowingRunnable [%s] stopped ! ", getRunnableName());
                    return;
                }

                OutgoingType processResult = process(element.get());

                PoisonPill<OutgoingType> mOut = new PoisonPill<>(processResult);

                // A null result is not enqueued, so a failed process() leaves no entry for
                // readers.
                if (processResult != null) {
                    mOutQueue.put(mOut);
                }

            } catch (InterruptedException e) {
                // An interruption is only logged and the loop goes on; it ends on the pill or the
                // cleared flag.
                log.d(e, "Error ");
            }

        }

        Timber.d("RowingRunnable [%s] stopped ! ", getRunnableName());

    }

    public void pause() {

    }


    /**
     * Drains every pending result at once. Returns null, not an empty list, when nothing is
     * queued, so callers must check for null.
     */
    public List<OutgoingType> getResults() {

        List<PoisonPill<OutgoingType>> list = new ArrayList<>();

        mOutQueue.drainTo(list);

        if (list.size() > 0) {
            List<OutgoingType> businessOut = new ArrayList<>(list.size());

            for(PoisonPill<OutgoingType> entry : list) {

                OutgoingType out = entry.get();
                if(out != null) {
                    businessOut.add(out);
                }

            }

            return businessOut;
        } else {
            return null;
        }


    }





    public OutgoingType getResult() {
        // Non-blocking: takes at most the oldest result and returns null when none is waiting.
        PoisonPill<OutgoingType> result = mOutQueue.poll();

        if (result == null) {
            return null;
        }
        else {
            return result.get();
        }
    }

    /**
     * Replaces all pending results with this single item.
     */
    protected void overrideOutgoing(OutgoingType item) {
        mOutQueue.clear();
        mOutQueue.offer(new PoisonPill(item));
    }

    protected boolean isResultAvailable() {

        return !mOutQueue.isEmpty();
    }

    protected int getResultCount() {

        return mOutQueue.size();

    }

    /**
     * Simply throw out n-1 frames to keep memory clean
     */
    protected void reduce() {
        // Keeps only the newest result. Example: five queued results are drained and only the
        // fifth is offered back.
        List<PoisonPill<OutgoingType>> list = new ArrayList<>();

        mOutQueue.drainTo(list);

        if(list.isEmpty()) return;

        // get only the lates
        PoisonPill<OutgoingType> last = list.get(list.size()-1);
        mOutQueue.offer(last);

    }

    public int clearFrameQueue() {
        // Returns how many results were discarded.
        int sizeBeforeClean = getResultCount();
        // drop any frame response
        mOutQueue.clear();
        return sizeBeforeClean;

    }


    /**
     * drops all next values
     */
    protected void clear() {
        Timber.i("Resetting process queue !");
        mIncoming.clear();
        mOutQueue.clear();
        Timber.d("Process queue has been reset! ");
    }

    /**
     * Checked once per loop pass by the worker thread; stopRunner clears it.
     */
    private boolean runner = true;

    private void stopRunner() {
        runner = false;
    }

    /**
     * Queue element that can also carry the command to terminate the processing thread
     * @param <Data> carried data type
     */
    public static class PoisonPill<Data> {

        Data data;
        /**
         * Set only through setKilling; a pill made with the no-argument constructor carries no
         * data.
         */
        private boolean isKillCommand = false;

        public PoisonPill() { }


        public PoisonPill(Data data) {
            this.data = data;
        }

        public Data get() {
            return data;
        }


        protected boolean isPoison() {
            return isKillCommand;
        }

        protected void setKilling() {
            isKillCommand = true;
        }


    }
}
