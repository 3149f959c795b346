/*
 * Shows a restart notice and restarts the application one second after each resume, passing the
 * reason string to ErgoApplication.restartApp. The setters take effect only if called before the
 * view is created, since onViewCreated applies the chosen background once.
 */
package de.zalnenia.frontend.activities.calibration.fragments;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.zalnenia.ErgoApplication;
import de.zalnenia.R;
import de.zalnenia.backend.logging.EventLogger;

public class RestartingInformationFragment extends StartFragment {
    private View background;
    private String reason = "Configuration changed";
    /**
     * -1 means no resource was set; a set resource takes precedence over backgroundDrawable.
     */
    private int backgroundImageDrawable = -1;
    private Drawable backgroundDrawable = null;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        background = inflater.inflate(
                R.layout.fragment_restarting_information, container, false);
        return background;
    }

    @Override
    public void onResume() {
        super.onResume();
        setScreenInfo();
        // Every resume posts a new restart 1000 ms later, so the notice is on screen for about a
        // second first.
        mTaskHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ErgoApplication.restartApp(reason);
            }
        }, 1000L);
    }


    public void setScreenInfo() {
        EventLogger.setCurrentScreen(getActivity(), "Restart Info Fragment" , null);
        EventLogger.logView(getActivity(), this.getClass().getSimpleName());
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Only one background is applied: the resource id if set, otherwise the drawable. With
        // neither set, the layout keeps its own background.
        if (this.backgroundImageDrawable != -1) {
            if (background != null) {
                background.setBackgroundResource(this.backgroundImageDrawable);
            }
        } else if (this.backgroundDrawable != null) {
            if (background != null) {
                background.setBackgroundDrawable(this.backgroundDrawable);
            }
        }
    }

    public void setBackground(int bitmapBackgroundDrawable) {

        this.backgroundImageDrawable = bitmapBackgroundDrawable;
    }

    public void setBackgroundDrawable(Drawable bitmapBackgroundDrawable) {
        this.backgroundDrawable = bitmapBackgroundDrawable;
    }

    /**
     * The field is read when the delayed restart runs, so the value present at that moment is what
     * restartApp receives.
     */
    public void setReason(String reason) {
        this.reason = reason;
    }

}
