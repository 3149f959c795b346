/*
 * A digital-coach detail panel that shows one of five stored ratings as an indicator sliding along
 * a scale image. Callers store ratings with setRating, choose which one to show with
 * setActiveRating and pick the scale with setType. They then call updateRating or
 * updateRatingWithAnimation, where visualizeRating turns the rating into a left margin and
 * animates the indicator there from the last target. The back button returns to the overview of
 * the attached DigitalCoachView, and destroyView drops the type and the view references and
 * removes the child views.
 */
package de.zalnenia.frontend.activities.rowing.digitalcoach;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.google.gson.annotations.Expose;

import de.zalnenia.R;
import de.zalnenia.frontend.ErgoOnClickListener;

import timber.log.Timber;

@SuppressWarnings("unused")
public class CoachDetail extends RelativeLayout {

    /**
     * Five rating slots, indexed by the number passed to setRating and setActiveRating.
     */
    @Expose
    private final float[] ratings;
    /**
     * The left margin the last animation was aimed at; the next animation starts from it.
     */
    private int oldMarginLeft = 0;
    ImageView indicator;
    ImageView scale;
    private TextView coachLeftLegendTextView;
    private TextView coachRightLegendTextView;
    private TextView coachTitle;
    private TextView coachDescription;
    /**
     * Index into ratings of the value shown; it stays 0 until setActiveRating is called.
     */
    private int currentRatingNumber;
    private Button backButton;
    DigitalCoachView digitalCoachView;

    private CoachDetailType type;

    public CoachDetail(Context context, @Nullable AttributeSet attSet) {
        super(context, attSet);
        ratings = new float[5];
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.digital_coach_detail, this, true);

        indicator = findViewById(R.id.coach_indicator);
        scale = findViewById(R.id.coach_scale);

        backButton = findViewById(R.id.coach_detail_back_button);

        backButton.setOnClickListener(new ErgoOnClickListener("back") {
            @Override
            public void onClickEvent(View v) {
                // The back action does nothing until setDigitalCoachView has supplied a coach
                // view.
                if (digitalCoachView != null)
                    digitalCoachView.showCoachOverview();
            }
        });

        coachTitle = findViewById(R.id.coach_title);
        coachDescription = findViewById(R.id.coach_error_description_text);

        coachLeftLegendTextView = findViewById(R.id.coach_detail_left_legend);
        coachRightLegendTextView = findViewById(R.id.coach_detail_right_legend);
    }


    /**
     * Indices of 5 or more are skipped without storing anything.
     */
    public void setRating(float rating, int number) {
        if(number < ratings.length)
            ratings[number] = rating;
    }

    /**
     * Jumps the indicator to the active rating with a zero-length animation;
     * updateRatingWithAnimation does the same over 200 ms.
     */
    public void updateRating() {
        if (ratings != null) {
            visualizeRating(ratings[currentRatingNumber],0);
        }else{
            Timber.d("ratings are null");
        }
    }

    public void updateRatingWithAnimation() {
        if (ratings != null) {
            visualizeRating(ratings[currentRatingNumber],200);
        }
    }

    public void hideBackButton() {
        backButton.setVisibility(GONE);
    }

    /**
     * Does nothing while no type is set. For TWO_SIDE_ERROR, ratings from -100 to 100 map across
     * the scale with 0 at the centre. For ONE_SIDE_ERROR, ratings from 0 to 100 map from the left
     * edge.
     */
    private void visualizeRating(float rating, int duration) {
        if(type == CoachDetailType.TWO_SIDE_ERROR) {
            // The travel range is the scale width minus the indicator width, so the indicator's
            // right edge stays on the scale at the top rating.
            int width = scale.getWidth() - indicator.getWidth();

            // getWidth returns 0 until the views have been laid out, so a fixed width is used
            // instead.
            if (width == 0) {
                width = 1187;
            }

            // Centre plus a signed offset, e.g. width 1000 and rating 50 give 500 + 250 = 750,
            // while rating -100 gives 0 and rating 100 gives 1000.
            final int target = (int) (width / 2 + width * rating / 200f);

            ValueAnimator va = ValueAnimator.ofInt(oldMarginLeft, target);
            int mDuration = duration;
            va.setDuration(mDuration);
            va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                public void onAnimationUpdate(ValueAnimator animation) {
                    if (indicator != null) {
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) indicator.getLayoutParams();
                        if (params != null) {
                            // The animated value is an Integer from ofInt. Only the left margin
                            // changes, and the current top margin is kept.
                            params.setMargins(Integer.parseInt(animation.getAnimatedValue().toString()), params.topMargin, 0, 0);
                            indicator.setLayoutParams(params);
                        }
                    }
                }
            });
            va.start();

            // Stored as soon as the animation starts, so a call arriving mid-animation starts from
            // this target, not from the indicator's current position.
            oldMarginLeft = target;
        }
        if (type == CoachDetailType.ONE_SIDE_ERROR) {
            int width = scale.getWidth() - indicator.getWidth();

            if (width == 0) {
                width = 1030;
            }

            // E.g. width 1000 and rating 30 give a margin of 300.
            final int target = (int) (width * rating / 100f);
            timber.log.Timber.i("visualizeRating: %d",width);
            ValueAnimator va = ValueAnimator.ofInt(oldMarginLeft, target);
            int mDuration = duration; // in ms
            va.setDuration(mDuration);
            va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                public void onAnimationUpdate(ValueAnimator animation) {
                    if (indicator == null) {
                        return;
                    }
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) indicator.getLayoutParams();
                    params.setMargins(Integer.parseInt(animation.getAnimatedValue().toString()), params.topMargin, 0, 0);
                    indicator.setLayoutParams(params);
                }
            });
            va.start();

            oldMarginLeft = target;
        }
    }

    public void setTitle(String title) {
        if (coachTitle != null) {
            coachTitle.setText(title);
        }
    }

    public void setDescription(String description) {
        if (coachDescription != null) {
            coachDescription.setText(description);
        }
    }

    public void setLeftLegendText(String legend) {
        coachLeftLegendTextView.setText(legend);
    }
    public void setRightLegendText(String legend) {
        coachRightLegendTextView.setText(legend);
    }

    /**
     * A null type leaves the scale image unchanged and makes visualizeRating draw nothing.
     */
    public void setType(CoachDetailType type) {
        this.type = type;
        if (type == null) {
            return;
        }
        if (this.type == CoachDetailType.ONE_SIDE_ERROR) {
           if (scale != null) {
               scale.setImageResource(R.drawable.digitalcoach_scale_one_side_rounded);
           }
        }
        if (this.type == CoachDetailType.TWO_SIDE_ERROR) {
            if (scale != null) {
                scale.setImageResource(R.drawable.digitalcoach_scale_rounded);
            }
        }

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * Also clears the type, so later rating updates move nothing.
     */
    public void destroyView() {
        type = null;
        indicator = null;
        scale = null;
        coachTitle = null;
        coachDescription = null;
        coachLeftLegendTextView = null;
        coachRightLegendTextView = null;
        backButton = null;
        digitalCoachView = null;
        removeAllViews();
    }

    public void setActiveRating(int number) {
        this.currentRatingNumber = number;
    }

    public void setDigitalCoachView(DigitalCoachView digitalCoachView) {
        this.digitalCoachView = digitalCoachView;
    }

    /**
     * ONE_SIDE_ERROR measures the indicator from the left end of the scale; TWO_SIDE_ERROR
     * measures it from the centre.
     */
    public enum CoachDetailType {
        ONE_SIDE_ERROR, TWO_SIDE_ERROR
    }
}
