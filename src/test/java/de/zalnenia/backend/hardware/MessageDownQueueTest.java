/*
 * Exercises MessageDownQueue with a sender that appends every outgoing buffer to a list, so the
 * tests see what went out and in which order. The first test steps a message that needs
 * confirming, followed by a version request, through several stages: blocking, timed resend,
 * resend on a wrong counter, release on the right counter and the counter's advance. The second
 * test fills the queue past its limit.
 */
package de.zalnenia.backend.hardware;

import static org.junit.Assert.assertEquals;

import de.zalnenia.backend.hardware.config.MessageDown;
import de.zalnenia.backend.hardware.config.MessageDownType;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * H2: the down-message queue sends, waits for the board's confirmation and resends.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MessageDownQueueTest {

    private final List<ByteBuffer> sent = new ArrayList<>();
    /**
     * JUnit builds a new test object for each test method, so each test starts with an empty list
     * and a fresh queue.
     */
    private final MessageDownQueue queue = new MessageDownQueue(sent::add);

    private static MessageDownType type(ByteBuffer b) {
        // Byte 0 of a sent buffer is read as the message type; the tests read byte 1 as the
        // confirmation counter.
        return MessageDownType.convert(b.get(0));
    }

    @Test
    public void confirmedMessageLeavesQueueAndUnconfirmedIsResent() throws Exception {
        queue.add(new MessageDown.ICVT(0.8f, 10));
        queue.add(new MessageDown.VersionNumber());

        queue.update();
        // The second update sends nothing because the ICVT head is still unconfirmed.
        queue.update();
        assertEquals("awaiting confirmation blocks the queue", 1, sent.size());
        assertEquals(MessageDownType.ICVT, type(sent.get(0)));
        byte counter = sent.get(0).get(1);

        // no confirmation within 600 ms: resent with the same counter
        Thread.sleep(700);
        queue.update();
        assertEquals(2, sent.size());
        assertEquals(counter, sent.get(1).get(1));

        // an unknown counter makes the head go out again at once
        queue.confirm((byte) (counter + 5));
        queue.update();
        assertEquals(3, sent.size());
        assertEquals(MessageDownType.ICVT, type(sent.get(2)));

        queue.confirm(counter);
        // Confirming the matching counter drops the ICVT head, so this update sends the
        // VersionNumber request, which leaves the queue at once.
        queue.update();
        assertEquals(MessageDownType.VersionNumber, type(sent.get(3)));
        assertEquals("a version request needs no confirmation", 0, queue.getQueueSize());

        // the next confirmed message carries the next counter
        queue.add(new MessageDown.ICVT(0.9f, 10));
        queue.update();
        // The cast keeps byte wrap-around, so a counter of 127 expects -128 next.
        assertEquals((byte) (counter + 1), sent.get(4).get(1));
    }

    @Test
    public void overflowDropsTheBacklog() {
        // There are MAXIMUM_QUEUE_LENGTH + 1 adds with no update between them, so nothing is sent;
        // a size of 0 shows the whole backlog was dropped, not only the extra message.
        for (int i = 0; i <= MessageDownQueue.MAXIMUM_QUEUE_LENGTH; i++) {
            queue.add(new MessageDown.VersionNumber());
        }
        assertEquals(0, queue.getQueueSize());
    }
}
