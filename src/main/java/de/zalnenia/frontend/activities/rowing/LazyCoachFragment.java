/*
 * Bottom fragment hosting a DigitalCoachView, which is created when the lazy stub is inflated.
 * Only the latest stroke received before that is kept in prev and passed to the view right after
 * creation.
 */
package de.zalnenia.frontend.activities.rowing;

import android.os.Bundle;
import android.view.View;

import de.zalnenia.backend.workout.Stroke;
import de.zalnenia.frontend.activities.rowing.digitalcoach.DigitalCoachView;

public class LazyCoachFragment extends LazyBottomFragment {

    DigitalCoachView mView;

    private Stroke prev;

    @Override
    protected void onCreateViewAfterViewStubInflated(View view, Bundle savedInstanceState) {
        mView = new DigitalCoachView(view.getContext());
        super.view = mView;
        super.onCreateViewAfterViewStubInflated(view, savedInstanceState);
        // mView is set by now, so addStroke forwards the stroke instead of storing it again.
        if (prev != null) {
            addStroke(prev);
            prev = null;
        }
    }

    public void addStroke(Stroke stroke) {
        if (mView != null) {
            mView.addStroke(stroke);
        } else {
            prev = stroke;
        }
    }

    /**
     * Also drops the pending stroke, which onDestroyView keeps.
     */
    public void destroyView() {
        if (mView != null) {
            mView.destroyView();
            mView = null;
        }
        prev = null;
    }

    @Override
    public void onDestroyView() {
        if (mView != null) {
            mView.destroyView();
            mView = null;
        }
        super.onDestroyView();
    }
}
