/*
 * Hosts the history screen: sets a blurred background, creates or recovers a HistoryFragment, and
 * attaches it to the content view on resume. The fragment reports back through the settings
 * callback and dismiss listener registered here. Closing either pops a detail sub-fragment off the
 * back stack or finishes the activity with a fade. Screen open and close events go to analytics in
 * onResume and onDestroy.
 */
package de.zalnenia.frontend.activities.startmenu;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import de.zalnenia.ErgoApplication;
import de.zalnenia.R;
import de.zalnenia.backend.logging.AnalyticsEvent;
import de.zalnenia.backend.logging.Param;
import de.zalnenia.backend.logging.SafeAnalytics;
import de.zalnenia.backend.persistence.HistoryStorage;
import de.zalnenia.frontend.activities.ErgoActivity;
import de.zalnenia.frontend.activities.settings.HistoryFragment;
import de.zalnenia.frontend.activities.settings.OldSettingsFragmentCallback;

import timber.log.Timber;

public class HistoryActivity extends ErgoActivity implements
        OldSettingsFragmentCallback,
        HistoryFragment.OnDismissListener {

    HistoryFragment mFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        int backgroundResource = ErgoApplication.getBackgroundBlurredResource();
        RelativeLayout backgroundLayout = findViewById(R.id.backgroundHolder);
        // check if it is a drawable resource and apply it to the background layout
        if(isDrawableResource(this, backgroundResource)) {
            try {
                backgroundLayout.setBackgroundResource(backgroundResource);
            } catch (Resources.NotFoundException e) {
                Timber.e(e);
            }
        } else {
            // reset to default background, if the resource is not a drawable
            HistoryStorage.removeHistory("background_blurred_resource_id");
            backgroundLayout.setBackgroundResource(ErgoApplication.getBackgroundBlurredResource());
            Timber.e("The resource %s is not a drawable.", backgroundResource);
        }

        // After a recreation the fragment manager may still hold the fragment under the tag used
        // in onResume; reusing it avoids a second copy.
        mFragment = (HistoryFragment) getSupportFragmentManager().findFragmentByTag("mFragHistory");
        if (mFragment == null) {
            mFragment = new HistoryFragment();
        }
        // Registered on each create, whether the fragment is new or recovered, so it calls back
        // into this activity instance.
        mFragment.setSettingsCallback(this);
        mFragment.addOnDismissListener(this);
    }

    @Override
    public void onCloseClick(String fragmentName) {
        // if the history detail fragment is visible, go back to the main fragment instead of ending this activity
        if (fragmentName != null && fragmentName.equals("historyDetailFragment")) {
            getSupportFragmentManager().popBackStack();
        } else {
            theEnd();
        }
    }

    private void theEnd() {
        Timber.w("Finishing running activity.....");
        // Dropped before finish so that onDestroy skips its removal transaction.
        mFragment = null;
        finish();
        overridePendingTransition(R.anim.fadein, android.R.anim.fade_out);
    }

    @Override
    public void setPassword(String s) {

    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        theEnd();
    }

    @Override
    public void onOpenSubFragmentRequest(Fragment fragment) {
        // Sub-fragments go on top of the content view under the back stack entry "temp", which
        // popBackStack in onCloseClick later removes.
        getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment, "temp")
                .addToBackStack("temp")
                .show(fragment)
                .commit();
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // The isAdded check keeps repeated resumes from adding the fragment twice; failures
            // are only logged.
            if (mFragment != null && !mFragment.isAdded()) {
                getSupportFragmentManager().beginTransaction()
                        .add(android.R.id.content, mFragment, "mFragHistory")
                        .commit();
            }
        } catch (Exception e) {
            Timber.e(e);
        }

        // Logs a screen view with action "open" each time the activity resumes, not only on the
        // first start.
        Bundle bundle = new Bundle();
        bundle.putString(Param.SCREEN_NAME.key, "history");
        bundle.putString(Param.SCREEN_ACTION.key, "open");
        if (SafeAnalytics.get() != null) {
            SafeAnalytics.get().log(AnalyticsEvent.SCREEN_VIEW, bundle);
        }
    }

    @Override
    protected void onDestroy() {
        // Remove the registered fragment
        if (mFragment != null) {
            try {
                getSupportFragmentManager().beginTransaction()
                        .remove(mFragment)
                        .commitAllowingStateLoss();
            } catch (Exception e) {
                Timber.e(e, "tried to remove the mWaitingFragment");
            }
            mFragment = null;
        }

        super.onDestroy();

        Bundle bundle = new Bundle();
        bundle.putString(Param.SCREEN_NAME.key, "history");
        // Pairs with the "open" event sent from onResume.
        bundle.putString(Param.SCREEN_ACTION.key, "close");
        if (SafeAnalytics.get() != null) {
            SafeAnalytics.get().log(AnalyticsEvent.SCREEN_VIEW, bundle);
        }
    }

    /**
     * Returns true only when the id resolves to a resource of type drawable; an id that does not
     * resolve yields false instead of an exception.
     */
    private boolean isDrawableResource(Context context, int resId) {
        try {
            Resources res = context.getResources();
            String resourceTypeName = res.getResourceTypeName(resId);
            return resourceTypeName.equals("drawable");
        } catch (Resources.NotFoundException e) {
            return false;
        }
    }

    /**
     * Both view callbacks are empty in this activity.
     */
    @Override
    public void doNothing(View view) {

    }

    @Override
    public void doNothingClick(View view) {

    }
}
