/*
 * Supplies data as an iterator over entries keyed by a long, each holding a T.
 */
package de.zalnenia.backend.logging.workout;

import java.util.Iterator;
import java.util.Map;

public interface WriteEventHandler<T>
{
	Iterator<Map.Entry<Long, T>> getData();
}
