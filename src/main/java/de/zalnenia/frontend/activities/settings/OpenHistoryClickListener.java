/*
 * On a click that FrontendTools.debounce accepts, opens the history detail for the workout id of
 * the fragment it was built with; rejected clicks return at once.
 */
package de.zalnenia.frontend.activities.settings;

import android.view.View;

import de.zalnenia.frontend.ErgoOnClickDebounceListener;
import de.zalnenia.frontend.tools.FrontendTools;

class OpenHistoryClickListener extends ErgoOnClickDebounceListener {
    private FitFileHistoryDetailFragment fragment;

    OpenHistoryClickListener(FitFileHistoryDetailFragment fragment, String observerName) {
        super(observerName);
        this.fragment = fragment;
    }

    @Override
    public void onClickEvent(View v) {
        if (!FrontendTools.debounce(v)) {
            return;
        }
        this.fragment.openHistoryFragment(this.fragment.getWorkoutID());
    }
}
