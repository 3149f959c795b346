/*
 * Records raw counter samples between start() and stop() and uploads each finished recording as a
 * pretty-printed JSON file to Firebase Storage. start() opens a fresh RecorderData and addHW1()
 * fills it while recording. stop() moves it onto a pending list and posts the upload runnable to a
 * new background thread. That runnable takes one recording, serialises it with Gson and shows a
 * notification in the current activity when the upload succeeds or fails. The fields shared
 * between these threads are read and written under the Recorder's monitor.
 */
package de.zalnenia.backend.hardware;

import android.os.Handler;
import android.os.HandlerThread;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import de.zalnenia.ErgoApplication;
import de.zalnenia.backend.hardware.config.MessageDown;
import de.zalnenia.backend.network.DefaultExecutorSupplier;
import de.zalnenia.frontend.custumviews.SettingsNotification;

import java.util.LinkedList;

import timber.log.Timber;

public class Recorder {

    protected static Recorder myInstance;

    private RecorderData mData;

    // Recordings handed over by stop(), taken one per upload on the storage thread.
    private final LinkedList<RecorderData> mPending = new LinkedList<>();

    boolean started = false;


    /**
     * Lazily creates the single instance on the first call.
     */
    public static Recorder getInstance()
    {
        if (myInstance == null)
        {
            myInstance = new Recorder();
        }
        return myInstance;

    }

    private Recorder()
    {

    }

    /**
     * Replaces any recording not yet handed to stop(), so its samples are discarded.
     */
    public synchronized void start()
    {
        mData = new RecorderData();
        started = true;
    }

    /**
     * Each call starts its own HandlerThread and posts one upload, and each upload polls one
     * pending recording, so every stop() leads to one upload.
     */
    public void stop()
    {
        synchronized (this) {
            started = false;
            // Added under the lock because the storage thread polls the same list.
            mPending.add(mData);
        }
        HandlerThread mStorageThread = new HandlerThread("RecorderIO");
        DefaultExecutorSupplier.getInstance().registerHandlerThread(mStorageThread);
        mStorageThread.start();
        Handler handler = new Handler(mStorageThread.getLooper());
        handler.post(mStorageRunnable);
    }

    void addMessageDown(MessageDown messageDown)
    {

    }


    /**
     * Samples arriving before start() or after stop() are dropped; each accepted sample adds one
     * entry to each of the four channels.
     */
    public synchronized void addHW1(HardwareSample.FreqLvl1 msg)
    {
        if (!started) return;
        // Add received data
        mData.addFlywheel(msg.flywheelCounterTimestampMicros, msg.flywheelCounter);
        mData.addHandle(msg.handleCounterTimestampMicros,msg.handleCounter);
        mData.addSeat(msg.seatCounterTimestampMicros,msg.seatCounter);
        mData.addStepper(msg.stepperEncoderTimestampMicros,msg.stepperEncoderPosition);
    }

    public void addHW2(HardwareSample.FreqLvl2 msg)
    {

    }

    public void addHW3(HardwareSample.FreqLvl3 msg)
    {

    }

    public void addHW4(HardwareSample.FreqLvl4 msg)
    {

    }

    private final Runnable mStorageRunnable = new Runnable()
    {
        @Override
        public void run() {
            Gson gson;
            GsonBuilder builder = new GsonBuilder();
            builder.serializeNulls();
            builder.serializeSpecialFloatingPointValues();
            builder.setPrettyPrinting();
            gson = builder.create();
            RecorderData data;
            // Takes the oldest pending recording.
            synchronized (Recorder.this) {
                data = mPending.poll();
            }
            String jsonString = gson.toJson(data, RecorderData.class);
            Timber.d(jsonString);

            // Each upload is a new file under this path, named by the current time in millis.
            StorageReference mStorageRef = FirebaseStorage.getInstance().getReference("simulator/teststand");
            final String childString = System.currentTimeMillis() + ".json";
            StorageReference tmp = mStorageRef.child(childString);
            UploadTask callee = tmp.putBytes(jsonString.getBytes());

            callee.addOnCompleteListener(new OnCompleteListener<UploadTask.TaskSnapshot>() {
                @Override
                public void onComplete(Task<UploadTask.TaskSnapshot> task) {
                    // Failures are reported by the failure listener below, so this listener only
                    // notifies on success.
                    if (!task.isSuccessful()) return;

                    final String msg = String.format("Upload completed for file %s", childString);
                    // The notification is built on the UI thread of whichever activity is current
                    // when the upload ends.
                    ErgoApplication.getCurrentActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            SettingsNotification.makeText(ErgoApplication.getCurrentActivity().getApplicationContext(),
                                    "Information", msg, 2500L);
                        }
                    });
                }
            });
            callee.addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {

                    final String msg = String.format("Upload failed for file %s", childString);
                    ErgoApplication.getCurrentActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            SettingsNotification.makeText(ErgoApplication.getCurrentActivity().getApplicationContext(),
                                    "Information", msg, 2500L);
                        }
                    });

                }
            });
        }

    };






}
