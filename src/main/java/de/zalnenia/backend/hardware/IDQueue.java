/*
 * Keeps messages in FIFO order and also indexes each one by its byte counter, so a message can be
 * looked up or removed by counter. add and the removal methods update the queue and the map
 * together, and no method is synchronized.
 */
package de.zalnenia.backend.hardware;

import de.zalnenia.backend.hardware.config.MessageDown;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;

/**
 * A FIFO-Queue implementation with Id-based search functionality.
 * Queue consists of a {@link Queue} and a {@link Map} with the Ids as keys for the elements.
 *
 */
public class IDQueue<T extends MessageDown> {
    private final Queue<T> queue;
    private final Map<Byte,T> idMap;

    public IDQueue(){
        queue = new LinkedList<>();
        idMap = new HashMap<>();
    }

    public void add(T element){
        queue.add(element);
        // A second element with the same counter replaces the first in the map, although both stay
        // in the queue.
        idMap.put(element.getCounter(),element);
    }

    public void clear(){
        queue.clear();
        idMap.clear();
    }

    public T peek() { return queue.peek(); }

    public boolean isEmpty() {return queue.isEmpty(); }

    public T dequeue(){
        T result = queue.poll();
        if(result != null){
            // Removes the map entry by value, not by counter.
            idMap.values().remove(result);
        }
        return result;
    }

    public void remove(){
        T element = queue.remove();
        if(element != null){
            idMap.remove(element.getCounter());
        }
    }

    public T getElementById(byte counter){
        return idMap.get(counter);
    }

    /**
     * Removes the mapped element from both structures; returns false if no element has that
     * counter.
     */
    public boolean removeById(byte counter){
        T result =  idMap.remove(counter);
        if(result != null){
            return queue.remove(result);
        }

        return false;
    }

    public int size(){ return queue.size(); }
}
