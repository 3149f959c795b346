/*
 * An AlertDialog builder that sets the ergo_dialog layout as the dialog's content view on
 * construction, before callers add anything else.
 */
package de.zalnenia.frontend.custumviews;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;

import de.zalnenia.R;

public class ErgoAlertDialogBuilder extends AlertDialog.Builder {

  public ErgoAlertDialogBuilder(Activity context) {
    super(context);
    View dialogView = context.getLayoutInflater().inflate(R.layout.ergo_dialog, null);
    setView(dialogView);
  }

  public static ErgoAlertDialogBuilder getBuilder (Activity activity){
    return new ErgoAlertDialogBuilder(activity);
  }
}
