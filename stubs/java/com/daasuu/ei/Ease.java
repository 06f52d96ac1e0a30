// Stand-in for com.daasuu EasingInterpolator's Ease enum (not served); ShineButton 0.1.7 uses only QUART_OUT.
package com.daasuu.ei;

public enum Ease {
    QUART_OUT {
        @Override
        float ease(float t) {
            float u = 1f - t;
            return 1f - u * u * u * u;
        }
    };

    abstract float ease(float t);
}
