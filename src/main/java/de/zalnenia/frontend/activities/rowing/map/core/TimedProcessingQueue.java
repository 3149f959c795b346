/*
 * A background loop polls getData at a fixed interval and passes each non-null result to
 * requestComputation from the parent queue. start submits the loop to the rowing executor after
 * the parent's start, and stop clears the loop's flag before the parent's stop.
 */
package de.zalnenia.frontend.activities.rowing.map.core;

import android.os.Handler;

import de.zalnenia.backend.network.DefaultExecutorSupplier;
import de.zalnenia.frontend.activities.rowing.map.markers.RowingRunnable;

import timber.log.Timber;

/**
 * A Processing Queue
 * Polls its data at a fixed interval and requests a computation for it.
 */
public abstract class TimedProcessingQueue<InData extends Object, OutData> extends GenericProcessingQueue<InData, OutData> {

    /**
     * Created once in the constructor. Because stop clears keepRunning and nothing sets it back, a
     * later start runs a loop that exits immediately.
     */
    private final Runner myRunner;
    private Handler handler;
    /**
     * Sleep time in milliseconds between polls.
     */
    final long interval;


    public TimedProcessingQueue(String name, long interval){
        myRunner = new Runner(name);
        this.interval = interval;
    }

    @Override
    public void start(String nameRef) {
        super.start(nameRef);
        DefaultExecutorSupplier.getInstance().forRowingTasks().execute(myRunner);
    }

    @Override
    public void stop(){
        if(myRunner!=null) myRunner.stop();
        super.stop();
    }

    @Override
    public void clear() {
        super.clear();

    }

    public abstract InData getData() ;

    /**
     * @return true if this input would give no new result and need not be processed
     */
    protected boolean skipProcessing(InData input) {
        // By default no input is skipped.
        return false;
    }

    private class Runner implements RowingRunnable {

        private volatile boolean keepRunning;
        private final String name;


        public Runner(String name) {
            this.name = name;
            this.keepRunning = true;
        }

        @Override
        public String getRunnableName() {
            return "TPQ"+name;
        }

        @Override
        public void run() {

            // keepRunning is checked only between iterations, so after stop the loop ends once the
            // current sleep finishes.
            while (keepRunning){
                try {
                    final InData data = getData();
                    if(data!=null) {
                        requestComputation(data);
                    } else {
                        Timber.v( "data is null");
                    }

                    // Only InterruptedException is caught, so any other exception from getData or
                    // requestComputation ends the loop.
                    Thread.sleep(interval);
                } catch (InterruptedException ie){
                    // An interrupt while still running is ignored and polling continues.
                    if(!keepRunning) return;
                }


            }
            Timber.d( "RowingRunnable [%s] stopped ! ", getRunnableName());
        }

        public void stop(){
            this.keepRunning =false;
        }
    }
}
