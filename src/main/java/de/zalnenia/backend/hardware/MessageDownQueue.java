/*
 * Queues outgoing MessageDown packets, compiles each with a rolling counter and hands the bytes to
 * a Sender. A message that needs confirmation stays at the head until confirm() receives its
 * counter. add() enqueues and drops the whole queue once it grows past the limit. update() is the
 * send step: it sends from the head, marks unconfirmed messages for resend after a timeout, and
 * pauses all sending for a while after a reset or erase command. confirm() removes the
 * acknowledged message and advances the counter that the next compile uses. On 8:11 hardware with
 * FTMS enabled and suitable firmware, a send step that ends without returning early is padded to a
 * multiple of 8 bytes with an empty message.
 */
package de.zalnenia.backend.hardware;

import de.zalnenia.ErgoApplication;
import de.zalnenia.backend.hardware.config.MessageDown;
import de.zalnenia.backend.persistence.FtmsStorage;

import java.nio.ByteBuffer;

import timber.log.Timber;

public class MessageDownQueue
{
    /**
     * Above this size add() drops every queued message, including the one just added; for example,
     * the 21st pending message empties the queue.
     */
    public static final int MAXIMUM_QUEUE_LENGTH = 20;
    /**
     * We consider the queue is backlog'd from this point onwards
     */
    public static final int QUEUE_SIZE_LVL_WARNING = 6;

    /**
     * If this time difference is hit - the message will be resent as the original one is assumed to be lost
     */
    private static final long RESEND_THRESHOLD_MILLIS = 60*10;

    /**
     * A block lasts until this many ms after messageDownBlockTimestamp, so a reset blocks for
     * about 3 s and an erase, whose timestamp is set 23000 ms ahead, blocks for about 26 s.
     */
    private static final long RESET_BLOCK_TIMEOUT = 3000;

    /**
     * Upper bound on loop passes in one update() call: 3 on 8:11 hardware, 10 otherwise.
     */
    private static  final int MAX_MSG_PER_ATTEMPT = ErgoApplication.isEightEleven() ? 3 : 10;

    /**
     * Send time of the last packet of any kind; the 600 ms resend timeout is measured from it, not
     * per message.
     */
    private long mLastMessageSentMillis;
    /**
     * Compiled into each sent message; advanced only when confirm() matches the head, and as a
     * byte it wraps from 127 to -128.
     */
    private byte mCounter = 0;

    private Sender mSender;

    private final IDQueue<MessageDown> mQueue = new IDQueue<>();


    /**
     * Fixed at construction; padding in update() needs both this and firmwareSupportInjection.
     */
    private boolean supportsInjection;
    private boolean firmwareSupportInjection = false; //Set once the installed firmware version is known

    /**
     * Non-zero while sending is blocked after a reset or erase command; update() compares it with
     * the current time and clears it once the block has run out.
     */
    long messageDownBlockTimestamp = 0;

    public MessageDownQueue(Sender sender)
    {
        mSender = sender;
        //We only require this for 8:11
        supportsInjection = ErgoApplication.isEightEleven();
    }

    /**
     * Use this to send the packet
     */
    public interface Sender
    {
        void send(ByteBuffer msg);
    }

    /**
     * Add new message to queue to be sent
     */
    public void add(MessageDown msg)
    {
        // The firmware version can only be read once the hardware and its background thread exist,
        // so the check is retried on each add until they are there.
        if (supportsInjection && ErgoApplication.getHardware() != null && ErgoApplication.getHardware().getBackgroundThread() != null) {
            if(!firmwareSupportInjection){
                // Once this becomes true it is never read again; a false result is re-checked on
                // the next add.
                firmwareSupportInjection = ErgoApplication.getHardware().getBackgroundThread().getInstalledFirmwareVersion() > 0x88;
            }
        }
        mQueue.add(msg);
        if (mQueue.size() > QUEUE_SIZE_LVL_WARNING)
        {
            Timber.w("Queue backlog notification: %d", mQueue.size());
        }
        // Checked after the add, so the new message is cleared along with the backlog.
        if (mQueue.size() > MAXIMUM_QUEUE_LENGTH)
        {
            Timber.w("Que backlog is over " + MAXIMUM_QUEUE_LENGTH + " ! Cleaning");
            clearQueue();
        }
    }

    public void clearQueue()
    {
        mQueue.clear();
    }

    public synchronized void confirm(byte counter)
    {
        // A confirmation with nothing queued is logged and otherwise ignored.
        if (mQueue.isEmpty())
        {
            Timber.e("Received confirmation " + counter + " though no Messages are awaiting confirmation");
            return;
        }
        MessageDown down = mQueue.peek();
        if (down == null) {
            Timber.d("LOL");
            return;
        }
        // A match removes the head and advances mCounter, so the next message is compiled with the
        // next value.
        if (down.getCounter() == counter)
        {
            mQueue.remove();
            mCounter++;
        }
        else
        {
            //Todo: Implement abort mechanism for Blocked message down
            Timber.w("Received unexpected confirmation counter %d , resending message", counter);
            // If no queued message has this counter, the head is set Unsent and the next update()
            // sends it again; otherwise the message with that id is removed and mCounter stays
            // unchanged.
            if (mQueue.getElementById(counter) == null) {
                Timber.e("Received unexpected confirmation counter %d , resending message", counter);
                down.setState(MessageDown.State.Unsent);
            }
            else {
                Timber.i("Found assigned message - confirming message");
                mQueue.removeById(counter);
            }
        }
    }

    public void update()
    {
        if (mQueue.isEmpty()) return;
        // While blocked, each call only checks whether the timeout has passed; the call that
        // clears the timestamp still returns, so sending resumes on the following update().
        if (messageDownBlockTimestamp != 0) {
            if (System.currentTimeMillis() - messageDownBlockTimestamp > RESET_BLOCK_TIMEOUT) messageDownBlockTimestamp = 0;
            return;
        }
        int bytesWritten = 0;
        // The bound re-reads size(), so removing sent messages shortens the loop; each pass works
        // on whatever is at the head now.
        for (int msgIndex = 0 ; msgIndex < mQueue.size() && msgIndex < MAX_MSG_PER_ATTEMPT ; msgIndex++) {
            MessageDown down = mQueue.peek();
            if (down.getState() == MessageDown.State.AwaitingConfirmation)
            {
                // Example: a message sent at t=1000 and still unconfirmed is set Unsent by an
                // update() at t=1601 and compiled again in the same pass.
                if (System.currentTimeMillis() - mLastMessageSentMillis > RESEND_THRESHOLD_MILLIS)
                {
                    Timber.e("Timeout, triggering resend of %s ID = %d", down.getType().toString(), down.getCounter());
                    down.setState(MessageDown.State.Unsent);
                }
            }
            if (down.getState() == MessageDown.State.Unsent) {
                if (down.getType() != null && down.getType().name() == "ResetCommand") {
                    Timber.d("Sending Message %s", down.toString());
                }
                ByteBuffer buffer = down.compile(mCounter);
                // A message needing confirmation stays at the head as AwaitingConfirmation,
                // holding back the ones behind it; all others, untyped ones included, are removed
                // before sending.
                if (down.getType() != null && down.getType().requiresConfirmation) {
                    down.setState(MessageDown.State.AwaitingConfirmation);
                } else {
                    mQueue.remove();
                }
                mSender.send(buffer);
                mLastMessageSentMillis = System.currentTimeMillis();
                // capacity() counts the whole compiled buffer, and this total is what the padding
                // below rounds up.
                bytesWritten += buffer.capacity();
            }
            //Intercept reset commands
            if (down instanceof MessageDown.ResetCommand) {
                Timber.w("Intercepting a reset command !");
                // Starts the roughly 3 s block checked at the top of update(); later messages
                // wait.
                messageDownBlockTimestamp = System.currentTimeMillis();
                return;
            }
            /* a typed message ends this attempt; only untyped erase commands block the queue */
            if (null != down.getType()) {
                Timber.v("Message queue data type is %s ", down.getType());
                return;
            } else {
                if (down instanceof MessageDown.EraseCommand) {
                    Timber.w("Intercepting an erase command !");
                    // Set 23000 ms in the future, so the block ends 3000 ms after that point,
                    // about 26 s from now.
                    messageDownBlockTimestamp = System.currentTimeMillis() + 23000;
                    return;
                }
            }
        }
        //If we are not on 811 we abort
        if (!ErgoApplication.isEightEleven()) {
            return;
        }
        // Reached only when the loop ran out without returning, that is after untyped non-erase
        // messages, when the pass limit was hit, or when the queue emptied.
        if (FtmsStorage.isFtmsEnabled() && supportsInjection && firmwareSupportInjection) {
            Timber.v("Written %d bytes in one event", bytesWritten);
            //pad the written bytes up to a multiple of 8
            if (0 != bytesWritten % 8) {
                // Example: 13 bytes written gives 13 % 8 = 5, so 3 bytes are requested; the log
                // below shows the capacity actually built.
                int toAppend = 8 - (bytesWritten % 8);
                Timber.v("We should append %d bytes", toAppend);
                MessageDown dummy = MessageDown.getEmptyMessage(toAppend);
                // If no empty message is returned for this size, the burst stays unpadded.
                if (null != dummy) {
                    ByteBuffer dummyBuffer = dummy.compile((byte) 0); //always resets counter
                    Timber.d("Actually appending %d bytes", dummyBuffer.capacity());
                    mSender.send(dummyBuffer);
                }
            }
        }
    }
    /**
     * For byte counts 0 to 14, collects the padding size computed and the capacity of the empty
     * message actually built into one error-level log line; counts 0 and 8 need no padding and are
     * skipped.
     */
    public void testByteAppender () {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < 15; i++) {
            int toAppend;
            Timber.i("Testing %d bytes in one event", i);
            if (0 != i % 8) {
                toAppend = 8 - (i % 8);
                Timber.i("We should append %d bytes", toAppend);
                MessageDown dummy = MessageDown.getEmptyMessage(toAppend);
                if (null != dummy) {
                    ByteBuffer dummyBuffer = dummy.compile((byte) 0); //always resets counter
                    Timber.d("Actually appending %d bytes", dummyBuffer.capacity());
                    String r = String.format("%d -> current mapping is %d to append, %d appended", i, toAppend, dummyBuffer.capacity());
                    s.append(r).append(System.getProperty("line.separator"));
                }
            }
        }
        Timber.e("Result is %s", s.toString());
    }
    public int getQueueSize()
    {
        return mQueue.size();
    }

    /**
     * Later sends, padding included, go to the new sender; queued messages are kept.
     */
    public void overrideSender(Sender sender)
    {
        mSender = sender;
    }
}
