package de.zalnenia.backend.workout;

import java.io.Serializable;

/**
 * Rower sample that includes the following additional data:
 * <ul>
 * <li>{@link #handleSpeedRadS} (float)
 * <li>{@link #referencePower} (float)
 * <li>{@link #relativeHandlePosition} (byte)
 * </ul>
 */
public class RowerSampleEleven extends RowerSample implements Serializable {

    /**
     * serialVersionUID is checked per class, so the matching value in the other sample classes
     * does not tie them together.
     */
    public static final long serialVersionUID = 4L;

    /**
     * Rotational speed at the handle, in rad/s.
     */
    public float handleSpeedRadS;

    /**
     * Reference power.
     */
    public float referencePower;

    /**
     * Relative handle position.
     */
    public byte relativeHandlePosition;

    /**
     * The two float fields and the handle position are cleared here; the base fields are then cleared by super.
     */
    @Override
    public void reset() {
        this.handleSpeedRadS = 0;
        this.referencePower = 0;
        this.relativeHandlePosition = 0;
        super.reset();
    }

}
