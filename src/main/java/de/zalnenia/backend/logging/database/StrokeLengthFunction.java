/*
 * Maps a Datasample to its stroke length as a double; other argument types throw
 * ClassCastException.
 */
package de.zalnenia.backend.logging.database;

import java.util.function.ToDoubleFunction;

public final class StrokeLengthFunction implements ToDoubleFunction {
    @Override
    public final double applyAsDouble(Object object) {
        return ((Datasample)object).getStrokeProperty_strokeLength();
    }
}
