/*
 * Lists the hardware connection states and spreads state changes through the app as a local
 * broadcast. notifyListeners packs the previous and new state as ordinals into an Intent. A
 * HardwareStateReceiver added with register gets that Intent in onReceive, maps the ordinals back
 * through values() and calls onNewStateEntered. Because only ordinals travel, sender and receiver
 * both depend on the constant order.
 */
package de.zalnenia.backend.hardware;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import de.zalnenia.ErgoApplication;

import timber.log.Timber;

public enum HardwareState {
    /**
     * Inserting or reordering constants changes the ordinals carried by broadcasts; NONE, the
     * receiver's default, must stay at the index the defaults read.
     */
    NONE, WAITING, SETUP, CONNECTING, CONNECTED, VERIFYING, FLASHING, RUNNING, DISCONNECTED;

    /**
     * For any non-null state this is the exact complement of isConnectedState; FLASHING and
     * VERIFYING count as not disconnected. A null state throws NullPointerException, as any switch
     * on a null enum does.
     */
    public static boolean isDisconnected(HardwareState state) {
        switch (state) {
            case NONE:
            case WAITING:
            case SETUP:
            case CONNECTING:
            case DISCONNECTED:
                return true;
            case CONNECTED:
            case RUNNING:
        	case VERIFYING:
            default:
                return false;
        }
    }

    /**
     * Null counts as not connected; VERIFYING and FLASHING count as connected alongside CONNECTED
     * and RUNNING.
     */
    public static boolean isConnectedState(HardwareState state) {
    	if (state == null)
    		return false;
        switch (state) {
            case CONNECTED:
            case RUNNING:        
            case VERIFYING:   
            case FLASHING:
                return true;
            case NONE:
            case WAITING:
            case SETUP:
            case CONNECTING:
            case DISCONNECTED:
            default:
                return false;
        }
    }

    /**
     * A receiver for changes of the hardware state
     */

    public static abstract class HardwareStateReceiver extends BroadcastReceiver {

        public static final String ACTION_HARDWARE_STATE_CHANGED = "de.zalnenia.action.broadcast.hw.state";
        public final static String EXTRA_STATE = "de.zalnenia.boradcast.harwdware_state";
        public final static String EXTRA_PREVIOUS_STATE = "de.zalnenia.boradcast.harwdware_state.previous";

        /**
         * Notifies about a change in the hardware state
         *
         * @param from The previous hardware state
         * @param to The new hardware state
         */
        public static void notifyListeners(HardwareState from, HardwareState to) {
        	// Without an application instance there is no context for the broadcast manager, so
        	// the change is dropped silently. Both arguments must be non-null because ordinal() is
        	// called on each.
        	if(ErgoApplication.getInstance() == null)
        		return;
        	
            Intent intent = new Intent(ACTION_HARDWARE_STATE_CHANGED);
            intent.putExtra(EXTRA_STATE, to.ordinal());
            intent.putExtra(EXTRA_PREVIOUS_STATE, from.ordinal());
            LocalBroadcastManager.getInstance(ErgoApplication.getInstance()).sendBroadcast(intent);
        }

        /**
         * Called when a hardware state change is reported
         *
         * @param from The previous hardware state
         * @param to The new hardware state
         */
        public abstract void onNewStateEntered(HardwareState from, HardwareState to);

        /**
         * Registers the receiver with the context
         */
        public void register(Context myAppContext) {
            // Registers with the local manager, the same one notifyListeners sends through, so
            // only broadcasts from within this app arrive.
            LocalBroadcastManager.getInstance(myAppContext).registerReceiver(this, new IntentFilter(ACTION_HARDWARE_STATE_CHANGED));
        }

        /**
         * Unregisters the receiver with the context
         */
        public void unregister(Context myAppContext) {
        	// Any exception from unregistering is logged rather than thrown to the caller.
        	try {
        		LocalBroadcastManager.getInstance(myAppContext).unregisterReceiver(this);
        	} catch(Exception e){
        		Timber.e("You fool. Trying to remove a receiver that is not registered ! ");
        	}
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) return;
            if (intent.getAction() == null) return;

            if (intent.getAction().equals(ACTION_HARDWARE_STATE_CHANGED)) {
                Timber.i("Hardware State is being considered");

                HardwareState to = null;
                HardwareState from = null;

                try {
                    // A missing extra defaults to NONE's ordinal. An out-of-range ordinal throws
                    // ArrayIndexOutOfBoundsException, which is caught and leaves the state null,
                    // so the callback is skipped.
                    from = HardwareState.values()[intent.getIntExtra(EXTRA_PREVIOUS_STATE, HardwareState.NONE.ordinal())];
                    to = HardwareState.values()[intent.getIntExtra(EXTRA_STATE, HardwareState.NONE.ordinal())];
                } catch (Exception e) {
                    Timber.e(e);
                }

                if(from != null && to != null) {
                	// Both states reading NONE is what two missing extras produce, so such an
                	// intent is treated as unreadable and dropped; a real NONE to NONE
                	// notification is dropped the same way.
                	if(from==to && from == NONE) {
                		Timber.e("Hardware State is being read the wrong way !");
                		return;
                	}

                    onNewStateEntered(from, to);
                }

                Timber.i("Hardware State processed sucessfully");

            }


        }


    }
}
