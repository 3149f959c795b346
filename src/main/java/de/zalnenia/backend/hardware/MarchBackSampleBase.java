/*
 * Base sample type holding the timestamp that MarchBackBuffer compares when marching back.
 */
package de.zalnenia.backend.hardware;

public class MarchBackSampleBase {
    public long timestamp;
}
