/*
 * Shows a long toast with the message object's title and message on separate lines, using the
 * application instance as context; with no instance it only logs a warning and returns.
 */
package de.zalnenia.utils;

import android.widget.Toast;

import de.zalnenia.ErgoApplication;
import de.zalnenia.model.ToastMessage;

import timber.log.Timber;

public class AppToastHelper {

   public static void showToast(ToastMessage toastMessageObj){
       if (ErgoApplication.getInstance() == null) {
           Timber.w("Context is null, cannot show toast: %s - %s", toastMessageObj.title, toastMessageObj.message);
           return;
       }
       Timber.i("Showing toast: %s - %s", toastMessageObj.title, toastMessageObj.message);
       Toast.makeText(ErgoApplication.getInstance(),
               toastMessageObj.title + System.lineSeparator() +
                       toastMessageObj.message, Toast.LENGTH_LONG).show();
   }
}
