package de.zalnenia.frontend.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import de.zalnenia.R;

import timber.log.Timber;

/**
 * A {@link Fragment} subclass which handles deferred view inflation for nested fragments
 * (they start off invisible and are made visible by a {@link androidx.viewpager.widget.ViewPager}).
 */
public abstract class LazyFragmentHolderBase extends Fragment {

    /**
     * Used for deferred inflation
     */
    private Bundle mSavedInstanceState;
    private ViewStub mViewStub;

    /**
     * Prevents multiple inflations of ViewStub
     */
    protected boolean mHasInflated = false;

    /**
     * Indicates if inflation is pending on the view creation lifecycle.
     * This may happen for example if a ergoactivity containing this
     * was started off screen in a {@link androidx.viewpager.widget.ViewPager}
     */
    private boolean mPendingInflation = false;

    /**
     * Override this to decide whether to show passive loading screen while fragment is inflating.
     * If true, the default loading circle from the holder layout will be shown,
     * otherwise inflation of the fragment will be completely hidden
     *
     * @return true to show loading screen, false for default
     */
    protected abstract boolean useLoadingView();

    /**
     * Subclasses must override this to return a layout resource
     */
    protected abstract int getViewStubLayoutResource();

    /** Subclasses must override this to return a layout resource for holder */
    protected abstract int getHolderLayout();

    /**
     * Use this function to inflate your fragment's view after it is actually displayed for the first time.
     *
     * @param inflated The unique inflated ViewStub which will be shown in place
     *                 of one containing {@link #getViewStubLayoutResource()}
     * @param savedInstanceState {@link Bundle}
     */
    protected abstract void onCreateViewAfterViewStubInflated(View inflated, @Nullable Bundle savedInstanceState);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View rootView = inflater.inflate(
                getHolderLayout(), container, false);

        // The holder layout must contain a ViewStub with this id, or the cast or the next call
        // fails.
        mViewStub = (ViewStub) rootView.findViewById(R.id.fragmentViewStub);
        mViewStub.setLayoutResource(getViewStubLayoutResource());

        // Save for deferred inflate
        mSavedInstanceState = savedInstanceState;

        if (useLoadingView()) {
            rootView.findViewById(R.id.inflateProgressbar).setVisibility(View.VISIBLE);
        }

        return rootView;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Inflates now if visibility arrived before the view existed or the fragment is already
        // visible. mHasInflated prevents a second inflate, since a ViewStub can be inflated only
        // once.
        if ((mPendingInflation || getUserVisibleHint()) && !mHasInflated && mViewStub != null) {
            mPendingInflation = false;
            inflateViewStub();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Handle mPendingInflation if we can
        if (getUserVisibleHint() && !mHasInflated && mViewStub != null) {
            mPendingInflation = false;
            inflateViewStub();
        }
    }

    /**
     * Flags the inflation as over from subclasses.
     */
    protected void afterViewStubInflated(final View originalViewContainerWithViewStub) {
        // Set only after the subclass callback returns. If that callback throws, the flag stays
        // false and the progress bar stays visible.
        mHasInflated = true;
        if (originalViewContainerWithViewStub != null && useLoadingView()) {
            originalViewContainerWithViewStub.findViewById(R.id.inflateProgressbar).setVisibility(View.GONE);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && !mHasInflated) {
            // A ViewStub leaves its parent once inflated, so a null parent means it is already
            // inflated.
            if (isAdded() && getView() != null && mViewStub != null && mViewStub.getParent() != null) {
                inflateViewStub();
            } else {
                // Deferred until onViewCreated or onStart runs with the view present.
                mPendingInflation = true;
                Timber.tag("LazyFragmentHolder").v("Deferring inflation: mViewStub=%s, isAdded=%b, getView=%s", mViewStub, isAdded(), getView());
            }
        }
    }
    private void inflateViewStub() {
        // Failures are logged and swallowed. mHasInflated stays false, so a later trigger tries
        // again.
        try {
            View v=mViewStub.inflate();
            onCreateViewAfterViewStubInflated(v, mSavedInstanceState);
            afterViewStubInflated(getView());
        } catch (Exception e) {
            Timber.e(e, "while rowing");
        }
    }
    /**
     * Skips the visibility and mHasInflated checks. A call after inflation or after onDestroyView
     * fails inside and is only logged.
     */
    public void forceLayoutInflation() {
        try {
            inflateViewStub();
        } catch (Exception e) {
            Timber.e(e, "failed to forcibly show debugoverlay");
        }
    }
    /**
     * Clear memory
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Reset so the next onCreateView starts with a fresh stub and inflates again.
        mViewStub = null;
        mHasInflated = false;
        mPendingInflation = false;
        Timber.tag("LazyFragmentHolder").d("View destroyed — resetting inflation state");
    }
}
