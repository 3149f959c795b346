/*
 * A dialog that lets the signed-in user change their display name. A click first hides the
 * keyboard. It then checks for non-empty text, a user manager and a Firebase user, and asks
 * Firebase Auth to update the profile. Only when that asynchronous update succeeds is the name
 * written to the realtime database, a success notice shown, the auto-login record updated and the
 * current activity finished. Failures at each stage show the same oops notification for 2500 ms.
 */
package de.zalnenia.frontend.activities.settings;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.UserProfileChangeRequest;
import com.google.firebase.database.DatabaseReference;

import de.zalnenia.ErgoApplication;
import de.zalnenia.R;
import de.zalnenia.backend.server.RealtimeDatabase;
import de.zalnenia.backend.usermanagement.AutoLoginManager;
import de.zalnenia.frontend.ErgoOnClickListener;
import de.zalnenia.frontend.activities.ErgoDialogFragment;
import de.zalnenia.frontend.custumviews.SettingsNotification;

import java.util.HashMap;
import java.util.Map;

import timber.log.Timber;

public class EditUsernameFragment extends ErgoDialogFragment {

    /**
     * Shared by onCreateView, the click handler and hideKeyboard. The completion callback reads it
     * again, so the saved name is the box's text when Firebase answers, not when the user clicked.
     */
    EditText renameTextbox;

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them.
     */
    public EditUsernameFragment() {

    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.edit_username_fragment, container, false);

        renameTextbox = view.findViewById(R.id.name_input);

        final ImageButton renameButton = view.findViewById(R.id.renameButton);
        renameButton.setOnClickListener(new ErgoOnClickListener("rename-workout") {
            @Override
            public void onClickEvent(@NonNull View view) {
                // The keyboard is hidden on every click, before validation and whatever its
                // outcome.
                hideKeyboard();

                FirebaseUser user = ErgoApplication.getAuth().getCurrentUser();

                // Only the empty string is rejected; text made only of spaces passes this check.
                if (renameTextbox != null && !renameTextbox.getText().toString().equals("") && ErgoApplication.getUserManager() != null
                        && user != null) {

                    try {
                        // Holding the application context means the callback no longer depends on
                        // the fragment still being attached when Firebase completes.
                        final Context appContext = getActivity().getApplicationContext();
                        UserProfileChangeRequest.Builder profileUpdates = new UserProfileChangeRequest.Builder();
                        profileUpdates.setDisplayName(renameTextbox.getText().toString());
                        // updateProfile is asynchronous. OnCompleteListener fires on success and
                        // on failure alike, so the result is checked first.
                        user.updateProfile(profileUpdates.build())
                                .addOnCompleteListener(new OnCompleteListener<Void>() {
                                    @Override
                                    public void onComplete(@NonNull Task<Void> task) {

                                        if (!task.isSuccessful()) {
                                            Timber.e(task.getException(), "Failed to change username");
                                            SettingsNotification.makeText(appContext,
                                                    appContext.getString(R.string.oops_notification_title),
                                                    appContext.getString(R.string.oops_notification_desc), 2500L);
                                            // Returning here leaves the database and the
                                            // auto-login record untouched.
                                            return;
                                        }
                                        Timber.d("Sign Up completed");
                                        String userName = ErgoApplication.getUserManager().getIfisUser();
                                        // The node key comes from getIfisUser, not from the
                                        // Firebase UID used further down.
                                        DatabaseReference master = RealtimeDatabase.getMasterDB().getReference("users/" + userName);
                                        Map<String, Object> items = new HashMap<>();
                                        items.put("name", renameTextbox.getText().toString());
                                        // updateChildren changes only the name child and leaves
                                        // other fields of the node as they are. Its result is not
                                        // awaited, so the success notice below appears whatever
                                        // the database outcome.
                                        master.updateChildren(items);
                                        SettingsNotification.makeText(appContext,
                                                appContext.getString(R.string.settings_change_username_ok),
                                                appContext.getString(R.string.settings_change_username_ok_desc), 2500L);
                                        String currentUserUid = ErgoApplication.getUserManager().getAuth().getUid();
                                        // The activity is finished only when an auto-login manager
                                        // exists; without one, the dialog stays open after a
                                        // successful rename.
                                        if (ErgoApplication.getAutoLoginManager() != null) {
                                            ErgoApplication.getAutoLoginManager();
                                            AutoLoginManager.updateExistingUsersAutoLogin(currentUserUid, ErgoApplication.getErgoID(), renameTextbox.getText().toString());

                                            if (ErgoApplication.getCurrentActivity() != null) {
                                                ErgoApplication.getCurrentActivity().finish();
                                            }
                                        }
                                    }
                                });

                    } catch (Exception e) {
                        Timber.e(e, "Failed to change username");
                        Long duration = 2500L;
                        SettingsNotification.makeText(getActivity().getApplicationContext(),
                                getString(R.string.oops_notification_title),
                                getString(R.string.oops_notification_desc), duration);

                    }
                } else {
                    // Reached when the text is empty, the user manager is missing or no user is
                    // signed in.
                    Timber.e("Failed to change username");
                    Long duration = 2500L;
                    SettingsNotification.makeText(getActivity().getApplicationContext(),
                            getString(R.string.oops_notification_title),
                            getString(R.string.oops_notification_desc), duration);
                }
            }
        });
        return view;
    }

    /**
     * Hides the soft keyboard from the text box's window, then sets immersive fullscreen flags on
     * the activity's decor view, hiding the navigation bar. With IMMERSIVE_STICKY, a swipe shows
     * the bar only briefly.
     */
    public void hideKeyboard() {
        InputMethodManager inputMethodManager =
                (InputMethodManager) getActivity()
                        .getSystemService(
                                Activity.INPUT_METHOD_SERVICE
                        );

        // The field is null until onCreateView runs. In that case only the system UI flags are
        // applied.
        if (renameTextbox != null) {
            inputMethodManager.hideSoftInputFromWindow(
                    renameTextbox.getWindowToken(),
                    0);
        }
        getActivity().getWindow().getDecorView()
                .setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }
}
