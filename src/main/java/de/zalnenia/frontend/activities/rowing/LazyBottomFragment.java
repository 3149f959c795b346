/*
 * Holder fragment for the rowing screen's bottom area; LazyFragmentHolderBase inflates its content
 * layout lazily from a view stub. A view passed to addView before that inflation is kept in the
 * view field and added to the linear layout in onCreateViewAfterViewStubInflated; later views are
 * added directly. Subclasses assign view before calling that super method.
 */
package de.zalnenia.frontend.activities.rowing;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import de.zalnenia.R;
import de.zalnenia.frontend.fragments.LazyFragmentHolderBase;

import timber.log.Timber;

public class LazyBottomFragment extends LazyFragmentHolderBase {
    private LinearLayout linearLayout;
    protected View view;

    @Override
    protected boolean useLoadingView() {
        return true;
    }

    @Override
    protected void onCreateViewAfterViewStubInflated(View viewStubParent, Bundle savedInstanceState) {
        linearLayout = viewStubParent.findViewById(R.id.rowing_bottom_linear_layout);
        if (view != null) {
            // Defensive: view kann noch in einem alten Parent haengen
            // -> vorher detach'n, sonst IllegalStateException (The specified child already has a parent).
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                Timber.tag("LazyBottomFragment").w("view already has a parent (%s) — detaching before addView", parent);
                parent.removeView(view);
            }
            linearLayout.addView(view);
        }
    }

    @Override
    protected void afterViewStubInflated(View originalViewContainerWithViewStub) {
        super.afterViewStubInflated(originalViewContainerWithViewStub);

        // Once the real content exists, the holder's background is removed. A missing background
        // view is tolerated.
        View background = originalViewContainerWithViewStub.findViewById(R.id.lazy_bottom_fragment_background);
        if (background != null) {
            background.setBackground(null);
        }
    }

    @Override
    protected int getViewStubLayoutResource() {
        return R.layout.rowing_bottom_fragment;
    }

    @Override
    protected int getHolderLayout() {
        return R.layout.lazy_bottom_fragment_holder;
    }

    public void addView(View inflated) {
        if (linearLayout == null) {
            // Only one pending view is kept, so a second call before inflation replaces the first.
            view = inflated;
        } else {
            linearLayout.addView(inflated);
        }
    }

    @Override
    public void onDestroyView() {
        // Children are removed and both references are dropped. After the view is recreated,
        // addView buffers again until the next inflation.
        if (linearLayout != null) {
            linearLayout.removeAllViews();
        }
        linearLayout = null;
        view = null;
        super.onDestroyView();
    }

}
