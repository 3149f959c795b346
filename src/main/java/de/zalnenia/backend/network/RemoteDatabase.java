package de.zalnenia.backend.network;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import de.zalnenia.ErgoApplication;
import de.zalnenia.backend.persistence.RemoteDatabaseStorage;
import de.zalnenia.backend.server.RealtimeDatabase;

import java.lang.ref.WeakReference;

import timber.log.Timber;

public class RemoteDatabase {

    public static final String FCM_ERR_VAL = "error";
    public static final String KEY_FCM_TOKEN = "fcm-token";
    /**
     * Weak, so this object does not keep the application alive; once it is collected, sending a
     * token does nothing.
     */
    WeakReference<ErgoApplication> ref;

    public RemoteDatabase(ErgoApplication ref){
        this.ref = new WeakReference<>(ref);
    }

    /**
     * Stores the given FCM token in the database if the device has an ID,
     * otherwise persists it locally so it can be sent later.
     */
    public void sendRegistrationToServer(final String token) {
        Timber.d("Storing token ? ");
        if(ref.get() == null){
            return;
        }

        boolean deviceReady = true;
        // A null or empty ID leaves no database path to write under, so the token is kept locally
        // until the device has one.
        if(ErgoApplication.getErgoID() == null || ErgoApplication.getErgoID().equals("")){
            deviceReady = false;
        }

        if(deviceReady){
            Timber.d("Token can be stored!");
            FirebaseDatabase db = RealtimeDatabase.getMasterDB();
            // This local variable hides the field. The token is written under "<id>/fcm".
            DatabaseReference ref = db.getReference(ErgoApplication.getErgoID() + "/fcm");
            ref.setValue(token).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(Task<Void> task) {
                    try {
                        if(!task.isSuccessful()){
                            Timber.w(task.getException(), " while storing fcm token");
                            return;
                        }
                        String currentToken = RemoteDatabaseStorage.getFcmToken();
                        if(currentToken == null){
                            return;
                        }
                        // The error marker is a stored value that is never sent and never removed
                        // here.
                        if(currentToken.equals(FCM_ERR_VAL)){
                            return;
                        }
                        // The persisted token has been sent, so it no longer needs to be kept
                        if(currentToken.equalsIgnoreCase(token)){
                            // The stored token is removed only if it equals the one just written,
                            // so a newer token saved in the meantime is kept for the next attempt.
                            RemoteDatabaseStorage.removeKey(KEY_FCM_TOKEN);
                        }
                    }catch(Exception e){
                        Timber.w(e," while processing fcm token");
                    }
                }
            });
        }else{
            Timber.d("Device not ready yet - persisting token");
            // Saving the new token in the preference storage to process it once we get ready.
            RemoteDatabaseStorage.setFcmToken(token);
        }

    }

    /**
     * Simply to be called once that we make sure that the saved token is indeed saved in the database.
     */
    public void checkFCMRegistration(){
        // Resends a locally stored token; null and the error marker are skipped. The completion
        // callback removes it once it matches.
        String tokenFromPref = RemoteDatabaseStorage.getFcmToken();
        if(tokenFromPref == null){
            return;
        }
        if(tokenFromPref.equals(FCM_ERR_VAL)){
            return;
        }
        sendRegistrationToServer(tokenFromPref);
    }
}
