/*
 * Inflates its layout into itself and, on each click, walks the context chain up to an Activity.
 * It passes that activity, with FeedbackConfig.Builder.auto(), to FeedbackLauncher.show; without
 * an activity the click is only logged.
 */
package de.zalnenia.frontend.tools.feedback;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import de.zalnenia.databinding.ViewFeedbackButtonBinding;
import de.zalnenia.frontend.ErgoOnClickListener;

import timber.log.Timber;

/**
 * Start-menu button that opens the feedback form over the current screen.
 */
public class FeedbackButton extends FrameLayout {

    public FeedbackButton(Context context) {
        // Delegating with null attrs keeps a single construction path, so the click listener is
        // set in both constructors.
        this(context, null);
    }

    public FeedbackButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewFeedbackButtonBinding binding = ViewFeedbackButtonBinding.inflate(LayoutInflater.from(context), this);
        binding.rootFeedbackButton.setOnClickListener(new ErgoOnClickListener("feedback-button") {
            @Override
            public void onClickEvent(View v) {
                Activity activity = findActivity(getContext());
                if (activity == null) {
                    Timber.w("Feedback button without activity");
                    return;
                }
                FeedbackLauncher.show(activity, FeedbackConfig.Builder.auto());
            }
        });
    }

    private static Activity findActivity(Context context) {
        // A view's context may be a wrapper around the activity, so base contexts are unwrapped
        // until an Activity turns up; if the chain leaves ContextWrapper first, the result is
        // null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
