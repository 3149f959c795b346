package de.zalnenia.backend.workout;

/**
 * This interface can be implemented by objects to specify how they are averaged
 * */
public interface Avererageable<T> {
    /**
     * Implementors are expected to return a new object instance holding
     * the sum of themselves and the passed {@code item}
     * @param item The other object to add
     * @return A new object of type T containing the summed values
     */
    T add(T item);

    /**
     * After summing all objects ({@link #add(Object)}) implementors
     * should divide each member by the passed {@code divider}.
     * This enables them to behave like an average over measurements
     * @param divider The count of measurements/objects
     * @return A new object of type T containing the averaged values
     */
    T divideBy(int divider);
}
