/*
 * Lets the user edit a team's visibility (offline or local network, with online shown but
 * disabled), password protection and whether rowers are accepted after the start. The values come
 * from the Overview's seatsFragment and are copied into the clicked* working fields when the view
 * is created. Each bubble click updates those fields. It then calls buttonClicked, which compares
 * them with seatsFragment and shows the right header button label only while something differs.
 * Password entry is delegated to a TeamDialogPassword child, which reports back through
 * setPassword and hidePasswordDialog. setOverview has to run before the view is created, because
 * onCreateView reads seatsFragment straight away.
 */
package de.zalnenia.frontend.activities.overview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import de.zalnenia.R;
import de.zalnenia.backend.tools.LogCatcher;
import de.zalnenia.frontend.ErgoOnClickListener;
import de.zalnenia.frontend.activities.ErgoDialogFragment;
import de.zalnenia.frontend.activities.tools.BitmapTools;
import de.zalnenia.frontend.custumviews.Bubble;
import de.zalnenia.frontend.custumviews.DialogHeader;
import de.zalnenia.frontend.custumviews.HorizontalRuler;
import de.zalnenia.frontend.custumviews.MultiLineBubbleTable;

import timber.log.Timber;

/**
 * Team settings dialog. Choices are held in the clicked* fields while it is open. Only the right
 * header button copies visibility, password and accept-rowers to seatsFragment.
 */
public class TeamDialog extends ErgoDialogFragment {

    /**
     * Inflated root view; openPasswordDialog looks up the background in it again to capture it as
     * a bitmap.
     */
    private View view;
    private RelativeLayout background;
    private Dialog dialog;
    /**
     * Backdrop supplied through setBackground before the view exists; onCreateView applies it to
     * the dialogBackground layout.
     */
    private BitmapDrawable backgroundImage;
    /**
     * Set by setOverview; it supplies seatsFragment and closes this dialog through hideTeamDialog.
     */
    private Overview overview;
    private DialogHeader dialogHeader;
    /**
     * Child dialog created by openPasswordDialog; hidePasswordDialog dismisses it, so it must have
     * been opened first.
     */
    private TeamDialogPassword passwordDialog;

    /**
     * Working copy of the visibility choice; it is written to seatsFragment only by the right
     * header button.
     */
    private SeatsFragment.visibility clickedTeamVisibility;
    private Bubble bubblePassword;
    private SeatsFragment seatsFragment;
    private String clickedPassword; //value currently displayed in dialog
    /**
     * Working copy of the accept-rowers flag, inverted on each click of its bubble.
     */
    private Boolean clickedAcceptRowers;
    /**
     * Filled only when protection is switched off by a bubble click, so a later reopen of the
     * password dialog is prefilled with the previous password; null until then.
     */
    private String oldPassword; //old value of password displayed in pw dialog window

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false; the returned view is attached by the fragment
        // machinery.
        view = inflater.inflate(de.zalnenia.R.layout.overview_dialog, container, false);
        background = view.findViewById(R.id.dialogBackground);
        // Any exception while applying the backdrop is swallowed, and the dialog builds with the
        // layout's own background.
        try {
            background.setBackgroundDrawable(backgroundImage);
        } catch (Exception e) {
        }

        final MultiLineBubbleTable table1 = view.findViewById(R.id.multiLineBubbleTable1);
        final MultiLineBubbleTable multiTableSettings = view.findViewById(R.id.multiLineBubbleTable2);
        HorizontalRuler hr = view.findViewById(R.id.horizontalRuler1);
        dialogHeader = view.findViewById(R.id.dialogHeader1);

        // Start the working copies from the stored values, so buttonClicked initially finds no
        // difference.
        clickedTeamVisibility = seatsFragment.teamVisibility;
        clickedPassword = seatsFragment.password;
        clickedAcceptRowers = seatsFragment.acceptRowers;

        // The settings table and its ruler are shown only for a non-offline choice; the offline
        // and local listeners keep this in step later.
        if (clickedTeamVisibility == SeatsFragment.visibility.offline) {
            multiTableSettings.setVisibility(View.INVISIBLE);
            hr.setVisibility(View.INVISIBLE);
        }

        // Closing leaves seatsFragment untouched, so all clicked* changes are dropped.
        dialogHeader.setCloseBtnOnClickListener(new ErgoOnClickListener() {
            @Override
            public void onClickEvent(View v) {
                overview.hideTeamDialog();
            }
        });

        dialogHeader.setTitle("Mannschaft");


        final Bubble bubbleOffline = new Bubble(inflater.getContext(), "offline", R.drawable.icon_disabled);
        table1.addBubble(bubbleOffline);

        final Bubble bubbleLocal = new Bubble(inflater.getContext(), "lokales Netzwerk", R.drawable.icon_home);
        table1.addBubble(bubbleLocal);

        // The online bubble is disabled and its listener is empty, so only offline or local can be
        // chosen here.
        final Bubble bubble2 = new Bubble(inflater.getContext(), "online", R.drawable.icon_world);
        table1.addBubble(bubble2);
        bubble2.setDisabled();

        bubble2.setClickListener(new ErgoOnClickListener("bubble-online-team-dialog") {
            @Override
            public void onClickEvent(View v) {
            }
        });

        // With any stored visibility other than offline or local, neither bubble starts activated.
        if (seatsFragment.teamVisibility == SeatsFragment.visibility.offline) {
            bubbleOffline.setActivated();
        }

        if (seatsFragment.teamVisibility == SeatsFragment.visibility.local) {
            bubbleLocal.setActivated();
        }

        bubbleOffline.setClickListener(new ErgoOnClickListener("bubble-offline-team-dialog") {
            @Override
            public void onClickEvent(View v) {
                // Without an overview the click is only logged, and the choice, bubbles and table
                // stay as they were.
                if (overview != null) {
                    TeamDialog.this.clickedTeamVisibility = SeatsFragment.visibility.offline;
                    bubbleOffline.setActivated();
                    bubbleLocal.setDeActivated();
                    // Called after the field is updated so the header label reflects the new
                    // choice.
                    buttonClicked();

                    multiTableSettings.setVisibility(View.INVISIBLE);
                    hr.setVisibility(View.INVISIBLE);
                } else {
                    LogCatcher.write("overview is null");
                }
            }
        });
        bubbleLocal.setClickListener(new ErgoOnClickListener("bubble-local-team-dialog") {
            @Override
            public void onClickEvent(View v) {
                if (overview != null) {
                    TeamDialog.this.clickedTeamVisibility = SeatsFragment.visibility.local;
                    bubbleLocal.setActivated();
                    bubbleOffline.setDeActivated();
                    buttonClicked();

                    multiTableSettings.setVisibility(View.VISIBLE);
                    hr.setVisibility(View.VISIBLE);
                } else {
                    LogCatcher.write("overview is null");
                }
            }
        });

        bubblePassword = new Bubble(inflater.getContext(), "Passwort- \n schutz", R.drawable.icon_password);
        bubblePassword.setClickListener(new ErgoOnClickListener("bubble-password-team-dialog") {
            @Override
            public void onClickEvent(View v) {
                // A set password is cleared instead of edited: for example "abc" becomes "" with
                // oldPassword "abc". The next click finds it empty and opens the dialog prefilled
                // with "abc".
                if (clickedPassword != null && !clickedPassword.equals("")) {
                    bubblePassword.setDeActivated();
                    oldPassword = clickedPassword;
                    clickedPassword = "";
                    buttonClicked();
                } else {
                    openPasswordDialog();
                }
            }
        });

        // The bubble starts activated when the stored password is non-empty.
        if (!clickedPassword.equals("")) {
            bubblePassword.setActivated();
        }

        multiTableSettings.addBubble(bubblePassword);

        final Bubble bubbleAcceptRowers = new Bubble(inflater.getContext(), "Ruderer nach Start annehmen", R.drawable.icon_accept_rowers);
        bubbleAcceptRowers.setClickListener(new ErgoOnClickListener("bubble-accept-rowers-team-dialog") {
            @Override
            public void onClickEvent(View v) {
                // Inverts the flag and mirrors it on the bubble, so two clicks return to the
                // original state and clear the header label again.
                clickedAcceptRowers = !clickedAcceptRowers;
                bubbleAcceptRowers.setActivated(clickedAcceptRowers);
                buttonClicked();
            }
        });
        if (clickedAcceptRowers) {
            bubbleAcceptRowers.setActivated();
        }
        multiTableSettings.addBubble(bubbleAcceptRowers);

        // Writes the held visibility, password and accept-rowers values back to seatsFragment, then closes.
        dialogHeader.setBtnRightOnClickListener(new ErgoOnClickListener() {
            @Override
            public void onClickEvent(View v) {
                seatsFragment.teamVisibility = clickedTeamVisibility;
                seatsFragment.password = clickedPassword;
                seatsFragment.acceptRowers = clickedAcceptRowers;
                overview.hideTeamDialog();
            }
        });

        return view;
    }

    /**
     * Shows an empty right-button label when visibility, password and accept-rowers all match
     * seatsFragment, and the apply label otherwise. clickedPassword is dereferenced, so it must be
     * non-null here.
     */
    private void buttonClicked() {
        if (clickedTeamVisibility == seatsFragment.teamVisibility &&
                clickedPassword.equals(seatsFragment.password) &&
                clickedAcceptRowers == seatsFragment.acceptRowers) {
            dialogHeader.setBtnRight("");
        } else {
            dialogHeader.setBtnRight("\u00dcbernehmen");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Keeps the created Dialog in a field before handing it to the framework.
        dialog = super.onCreateDialog(savedInstanceState);
        return dialog;
    }

    /**
     * Dereferences overview1 to take its seatsFragment, so the argument must be non-null, and the
     * call must come before onCreateView.
     */
    public void setOverview(final Overview overview1) {
        LogCatcher.write("Overview1: " + overview1);
        this.overview = overview1;
        this.seatsFragment = overview1.seatsFragment;
    }

    /**
     * Captures the dialog background from its drawing cache and scales it to a quarter in each
     * dimension, for example 1080×1920 to 270×480. It blurs the result with radius 10 and uses it
     * as the password dialog's backdrop. Any exception is logged, and no dialog is shown.
     */
    public void openPasswordDialog() {
        try {
            background = view.findViewById(R.id.dialogBackground);
            background.setDrawingCacheEnabled(true);
            background.buildDrawingCache();
            Bitmap bitmap1 = background.getDrawingCache();
            Bitmap smallerBitmap = Bitmap.createScaledBitmap(bitmap1, bitmap1.getWidth() / 4, bitmap1.getHeight() / 4, true);
            Bitmap smallBitmap = BitmapTools.fastblur(smallerBitmap, 10);
            BitmapDrawable bmd = new BitmapDrawable(smallBitmap);

            // The cache is switched off again once the bitmaps have been derived from it.
            background.setDrawingCacheEnabled(false);

            final FragmentManager manager = this.getFragmentManager();
            // Without a fragment manager the password dialog cannot be added, so the method
            // returns after logging.
            if (this.getFragmentManager() == null) {
                Timber.e("No fragment manager can be loaded ! ");
                return;
            }
            passwordDialog = new TeamDialogPassword();
            passwordDialog.setTeamDialog(this);
            passwordDialog.setBackground(bmd);
            // Prefills with oldPassword, which is null unless protection was switched off earlier.
            passwordDialog.setPassword(oldPassword);
            final FragmentTransaction fragTransaction = manager.beginTransaction();
            fragTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            // The child is added over the activity content and put on the back stack, so back
            // navigation can remove it.
            fragTransaction.add(android.R.id.content, passwordDialog)
                    .addToBackStack(null)
                    .commit();
        } catch (Exception e) {
            LogCatcher.write(e);
        }
    }

    /**
     * Toggles the soft keyboard, which the password dialog opened, and dismisses the child only
     * while the activity is not finishing.
     */
    public void hidePasswordDialog() {
        InputMethodManager imm = (InputMethodManager) this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_IMPLICIT_ONLY);

        if (!this.getActivity().isFinishing()) {
            passwordDialog.dismiss();
        }
    }

    /**
     * Callback from the password dialog's confirm button. An empty string switches the password
     * bubble off, any other text switches it on, and then the header label is recomputed.
     */
    public void setPassword(final String passwordString) {
        clickedPassword = passwordString;
        hidePasswordDialog();
        if (!clickedPassword.equals("")) {
            bubblePassword.setActivated();
        } else {
            bubblePassword.setDeActivated();
        }
        buttonClicked();
    }


    public void doNothing(View v) {
    }

    /**
     * Must be set before onCreateView to take effect.
     */
    public void setBackground(final BitmapDrawable bmd) {
        backgroundImage = bmd;
    }
}
