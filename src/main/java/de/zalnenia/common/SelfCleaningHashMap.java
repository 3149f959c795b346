package de.zalnenia.common;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * Self cleaning hash map, drops the oldest inserted key once it holds more than limit entries
 */
public class SelfCleaningHashMap<K, V> extends HashMap<K, V> {
    private final long limit;
    private final List<K> mRecentCopy;

    public SelfCleaningHashMap(long limit){
        this.limit = limit;
        mRecentCopy = new LinkedList<>();
    }

    @Override
    public V put(K key, V value) {
        // Eviction runs before insert only when size exceeds limit, so the map settles at limit +
        // 1 entries; limit 2 holds 3.
        if(size() > limit){
            K toRemove = mRecentCopy.remove(0);
            if(toRemove != null) {
                remove(toRemove);
            }
        }
        // Re-putting an existing key moves it to the end of the queue.
        mRecentCopy.remove(key);
        mRecentCopy.add(key);
        return super.put(key, value);
    }
}
