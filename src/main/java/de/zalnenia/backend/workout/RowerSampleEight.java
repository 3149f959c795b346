package de.zalnenia.backend.workout;

import java.io.Serializable;

/**
 * Rower sample with only the base data of {@link RowerSample}.
 */
public class RowerSampleEight extends RowerSample implements Serializable {

    public static final long serialVersionUID = 4L;

    /**
     * This class adds no fields, so the base reset covers everything.
     */
    @Override
    public void reset() {
        super.reset();
    }
}
