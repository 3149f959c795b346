package de.zalnenia.kinomap;

/**
 * Holds the current training state and whether a change is waiting to be sent.
 */
public class FTMSTrainingStatus {

    private FTMT_STATE_T mState = FTMT_STATE_T.FTMS_TRAINING_EMPTY;

    /**
     * Indicates that there was a change in the status instance and set method was run
     *
     * Example: if state is workout and set to workout it will not be processed.
     * The consumer reads and resets it through hasUpdate().
     */
    private boolean nonProcessedStateChange = false;

    /**
     * Fixed 16-bit code per state. EMPTY and any unlisted state give 0.
     */
    public short asShort(){
        switch(this.mState){
            case FTMS_TRAINING_OTHER:
                return 0x0001;
            case FTMS_TRAINING_IDLE:
                return 0x0101;
            case FTMS_TRAINING_ISOMETRIC:
                return 0x0601;
            case FTMS_TRAINING_WORKOUT:
                return 0x0D01;
            case FTMS_TRAINING_PRE_WORK:
                return 0x0E01;
            case FTMS_TRAINING_POST_WORK:
                return 0x0F01;
            default:
                return 0x0000; //TODO Check Empty default value
        }
    }

    /**
     * Read-and-clear: returns true once per change, then false until the state changes again.
     */
    public boolean hasUpdate() {
        boolean hasChanged =  nonProcessedStateChange ;

        if(hasChanged){
            nonProcessedStateChange = false;
        }

        return hasChanged;
    }


    /**
     * Setting the same state again flags nothing, and a change that has not been consumed stays
     * flagged.
     */
    public void setState(FTMT_STATE_T s){
        if(s != this.mState)
            nonProcessedStateChange = true;

        this.mState = s;
    }

    @Override
    public String toString() {
        return "FTMSTrainingStatus{" +
                "mState=" + this.mState.name() +
                ", asValue=" + this.asShort() +
                '}';
    }

    public enum FTMT_STATE_T {
        FTMS_TRAINING_EMPTY,
        FTMS_TRAINING_OTHER,
        FTMS_TRAINING_IDLE,
        FTMS_TRAINING_ISOMETRIC,
        FTMS_TRAINING_WORKOUT,
        FTMS_TRAINING_PRE_WORK,
        FTMS_TRAINING_POST_WORK
    }
}
