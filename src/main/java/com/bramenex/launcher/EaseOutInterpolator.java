/*
 * Eases toward 1: with u = t - 1 it returns u^4((tension+1)u + tension) + 1, which gives 0 at t=0
 * and 1 at t=1.
 */
package com.bramenex.launcher;

import android.view.animation.Interpolator;

class EaseOutInterpolator implements Interpolator {
    private final float tension;

    EaseOutInterpolator(float tension) {
        this.tension = tension;
    }

    @Override
    public float getInterpolation(float t) {
        t -= 1.0f;
        return t * t * t * t * ((tension + 1) * t + tension) + 1.0f;
    }
}
