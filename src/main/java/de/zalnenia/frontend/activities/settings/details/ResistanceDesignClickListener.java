/*
 * Opens the new resistance design screen from the experimental settings fragment: a click builds
 * an intent from the fragment's context and starts it through that fragment, passing the event
 * name to the base listener.
 */
package de.zalnenia.frontend.activities.settings.details;

import android.content.Intent;
import android.view.View;

import de.zalnenia.frontend.ErgoOnClickListener;
import de.zalnenia.frontend.activities.resistancedesign.ResistanceNewDesignActivity;

class ResistanceDesignClickListener extends ErgoOnClickListener {
    final ExperimentalSettingsFragment fragment;
    ResistanceDesignClickListener(final ExperimentalSettingsFragment fragment, String evtName) {
        super(evtName);
        this.fragment = fragment;
    }

    @Override
    public void onClickEvent(View view) {
        Intent intent = new Intent(fragment.getContext(), ResistanceNewDesignActivity.class);
        fragment.startActivity(intent);
    }
}
