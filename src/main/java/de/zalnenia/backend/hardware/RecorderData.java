/*
 * Collects four sample channels (flywheel, handle, seat and stepper) in the shape Gson serialises.
 * Each channel has a time-to-value map, its values in arrival order and a list of differences.
 * Each add method updates all three for its channel, and the getters return the live collections.
 */
package de.zalnenia.backend.hardware;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecorderData {

    /**
     * Keyed by sample time, so a repeated time overwrites the earlier value while the value list
     * still grows.
     */
    private final Map<Long, Long> flywheelMap;
    private final Map<Long, Integer> handleMap;
    private final Map<Long, Integer> seatMap;
    private final Map<Long, Integer> stepperMap;

    private final List<Long> mFlywheelCounter = new ArrayList<>();
    private final List<Integer> mStepperCounter = new ArrayList<>();
    private final List<Integer> mHandleCounter = new ArrayList<>();
    private final List<Integer> mSeatCounter = new ArrayList<>();

    private final List<Long> mFlywheelCounterDiff = new ArrayList<>();
    private final List<Integer> mStepperCounterDiff = new ArrayList<>();
    private final List<Integer> mHandleCounterDiff = new ArrayList<>();
    private final List<Integer> mSeatCounterDiff = new ArrayList<>();

    public RecorderData() {
        flywheelMap = new HashMap<>();
        handleMap = new HashMap<>();
        seatMap = new HashMap<>();
        stepperMap = new HashMap<>();
    }

    /**
     * A difference is stored only once two values are already held, and it is the second-to-last
     * stored value minus the new one: after 10 and 20, adding 30 stores 10 - 30 = -20.
     */
    public void addFlywheel(long time, long value) {
        flywheelMap.put(time, value);
        if(mFlywheelCounter.size() > 1) {
            mFlywheelCounterDiff.add(mFlywheelCounter.get(mFlywheelCounter.size() - 2) - value);
        }
        mFlywheelCounter.add(value);

    }

    /**
     * Same rule as addFlywheel, so once two or more values are held, each difference list is two
     * entries shorter than its value list.
     */
    public void addStepper(long time, int value) {
        stepperMap.put(time, value);
        if(mStepperCounter.size() > 1) {
            mStepperCounterDiff.add(mStepperCounter.get(mStepperCounter.size() - 2) - value);
        }
        mStepperCounter.add(value);
    }

    public void addHandle(long time, int value) {
        handleMap.put(time, value);
        if(mHandleCounter.size() > 1) {
            mHandleCounterDiff.add(mHandleCounter.get(mHandleCounter.size() - 2) - value);
        }
        mHandleCounter.add(value);
    }

    public void addSeat(long time, int value) {
        seatMap.put(time, value);
        if(mSeatCounter.size() > 1) {
            mSeatCounterDiff.add(mSeatCounter.get(mSeatCounter.size() - 2) - value);
        }
        mSeatCounter.add(value);
    }

    /**
     * Returns the internal map itself, so changes made by a caller show up in the serialised
     * recording.
     */
    public Map<Long, Long> getFlywheelMap()
    {
        return flywheelMap;
    }

    public Map<Long, Integer> getHandleMap()
    {
        return handleMap;
    }

    public Map<Long, Integer> getSeatMap()
    {
        return seatMap;
    }

    public Map<Long, Integer> getStepperMap()
    {
        return stepperMap;
    }

    public List<Long> getmFlywheelCounter()
    {
        return mFlywheelCounter;
    }

    public List<Integer> getmStepperCounter()
    {
        return mStepperCounter;
    }

    public List<Integer> getmHandleCounter()
    {
        return mHandleCounter;
    }

    public List<Integer> getmSeatCounter()
    {
        return mSeatCounter;
    }

    public List<Long> getmFlywheelCounterDiff()
    {
        return mFlywheelCounterDiff;
    }

    public List<Integer> getmStepperCounterDiff()
    {
        return mStepperCounterDiff;
    }

    public List<Integer> getmHandleCounterDiff()
    {
        return mHandleCounterDiff;
    }

    public List<Integer> getmSeatCounterDiff()
    {
        return mSeatCounterDiff;
    }
}
