/*
 * Horizontal start-menu bar that forwards its add-training click to a StartMenu held by weak
 * reference and shows a session count on its searchtraining bubble.
 */
package de.zalnenia.frontend.activities.startmenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import de.zalnenia.frontend.ErgoOnClickListener;
import de.zalnenia.frontend.custumviews.Bubble;

import java.lang.ref.WeakReference;

public class StartMenuHorizontal extends LinearLayout {
    /**
     * Held weakly so this view doesn't keep the StartMenu alive; until setStartMenu runs, clicks
     * do nothing.
     */
    private WeakReference<StartMenu> start;
    private Bubble tutorial;
    private Bubble searchtraining;
    private Bubble addtraining;
    private Bubble settings;

    public StartMenuHorizontal(Context context, AttributeSet attr) {
        super(context, attr);
    }

    ErgoOnClickListener addtraininghandler = new ErgoOnClickListener() {
        @Override
        public void onClickEvent(View v) {

            // start is null if setStartMenu was never called, and get() returns null once the
            // StartMenu has been collected; in both cases the click is ignored.
            if (start != null && start.get() != null) {
                start.get().addtraining();
            }
        }
    };


    public void setCountSession(int count) {
        searchtraining.setNumber(count);
    }

    public void setStartMenu(StartMenu activity) {

        start = new WeakReference<>(activity);
    }

}
