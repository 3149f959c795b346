// Stand-in for the Mapbox Maps SDK's MapAnimationOptions (duration and interpolator of a camera animation).
package com.mapbox.maps.plugin.animation;

import android.animation.TimeInterpolator;

public final class MapAnimationOptions {
    private final long duration;
    private final TimeInterpolator interpolator;

    private MapAnimationOptions(Builder b) {
        duration = b.duration;
        interpolator = b.interpolator;
    }

    public long getDuration() {
        return duration;
    }

    public TimeInterpolator getInterpolator() {
        return interpolator;
    }

    public static final class Builder {
        private long duration = 300;
        private TimeInterpolator interpolator;

        public Builder duration(long duration) {
            this.duration = duration;
            return this;
        }

        public Builder interpolator(TimeInterpolator interpolator) {
            this.interpolator = interpolator;
            return this;
        }

        public MapAnimationOptions build() {
            return new MapAnimationOptions(this);
        }
    }
}
