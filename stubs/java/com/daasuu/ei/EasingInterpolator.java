// Stand-in for com.daasuu EasingInterpolator (not served); ShineButton 0.1.7 passes it to setInterpolator(TimeInterpolator).
package com.daasuu.ei;

import android.view.animation.Interpolator;

public class EasingInterpolator implements Interpolator {
    private final Ease ease;

    public EasingInterpolator(Ease ease) {
        this.ease = ease;
    }

    @Override
    public float getInterpolation(float input) {
        return ease.ease(input);
    }
}
