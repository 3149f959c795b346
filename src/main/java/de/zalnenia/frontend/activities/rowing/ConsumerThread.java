/*
 * A named Thread whose run only sets its own priority to MIN_PRIORITY+3, which is 4, and then
 * returns.
 */
package de.zalnenia.frontend.activities.rowing;

public class ConsumerThread extends Thread {


    public ConsumerThread(String name) {
        super(name);
    }

    @Override
    public void run() {
        setPriority(MIN_PRIORITY+3);
    }
}
