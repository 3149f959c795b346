/*
 * A named thread whose run sets its own priority to 3, below normal, and then ends.
 */
package de.zalnenia.frontend.activities.rowing;

public class ProducerThread extends Thread{
    public ProducerThread(String name){
        super(name);
    }

    @Override
    public void run() {
        setPriority(3);
    }
}
