/*
 * Classifies a fling by its dominant axis and passes the direction to onSwipe, which subclasses
 * override. The fling's velocities are not used.
 */
package de.zalnenia.frontend.tools;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Reports flings as swipes in one of four directions.
 */
public class SwipeGestureDetector extends GestureDetector.SimpleOnGestureListener {

    public enum Direction {
        up, down, left, right
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Without both the start and the end event there is no distance to compare, so the fling
        // is not handled.
        if (e1 == null || e2 == null) {
            return false;
        }
        float dx = e2.getX() - e1.getX();
        float dy = e2.getY() - e1.getY();
        Direction direction;
        // Ties go to the vertical axis: dx = 30 and dy = -30 give up.
        if (Math.abs(dx) > Math.abs(dy)) {
            direction = dx > 0 ? Direction.right : Direction.left;
        } else {
            direction = dy > 0 ? Direction.down : Direction.up;
        }
        return onSwipe(direction);
    }

    /**
     * @return true if the swipe was consumed
     */
    public boolean onSwipe(Direction direction) {
        return false;
    }
}
