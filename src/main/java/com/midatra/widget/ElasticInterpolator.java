/*
 * Maps animation time to an elastic, overshooting progress value: an exponentially damped sine
 * wave whose amplitude and period come from the constructor. getInterpolation dispatches on the
 * easing type, and a type other than the three listed, including null, yields 0.
 */
package com.midatra.widget;

import android.view.animation.Interpolator;

public class ElasticInterpolator implements Interpolator {
    private EasingType.Type type;
    private float amplitude;
    private float period;

    public ElasticInterpolator(EasingType.Type type, float amplitude, float period) {
        this.type = type;
        this.amplitude = amplitude;
        this.period = period;
    }

    @Override
    public float getInterpolation(float time) {
        return 
            type == EasingType.Type.IN ? in(time, amplitude, period) 
            : type == EasingType.Type.OUT ? out(time, amplitude, period) 
            : type == EasingType.Type.INOUT ? inout(time, amplitude, period) 
            : 0;
    }

    private float in(float t, float a, float p) {
        float s;

        // Both ends are pinned, so the curve starts at exactly 0 and any time at or past 1 returns
        // 1.
        if (t == 0) {
            return 0;
        }

        if (t >= 1) {
            return 1;
        }

        // A zero period falls back to 0.3.
        if (p == 0) {
            p = 0.3f;
        }

        // Amplitudes below 1 are raised to 1 with a phase shift of p/4. Larger amplitudes get a
        // phase of p/(2π)·asin(1/a), which equals p/4 when a is 1.
        if (a == 0 || a < 1) {
            a = 1;
            s = p / 4;
        } else {
            s = (float) (p / (2 * Math.PI) * Math.asin(1 / a));
        }

        // t is decremented inside the pow argument, and the sine, evaluated afterwards, uses the
        // decremented value.
        return (float) -(a * Math.pow(2, 10 * (t -= 1)) * Math.sin((t - s)
                * (2 * Math.PI) / p));
    }

    private float out(float t, float a, float p) {
        float s;
        if (t == 0) {
            return 0;
        }

        if (t >= 1) {
            return 1;
        }

        if (p == 0) {
            p = 0.3f;
        }

        if (a == 0 || a < 1) {
            a = 1;
            s = p / 4;
        } else {
            s = (float) (p / (2 * Math.PI) * Math.asin(1 / a));
        }

        // Example: with t 0.5, a 1, p 0.3 and s 0.075, this gives 2^-5 * sin(0.425 * 2π / 0.3) =
        // 0.03125 * 0.5, plus 1, so 1.0156, just past the target.
        return (float) (a * Math.pow(2, -10 * t)
                * Math.sin((t - s) * (2 * Math.PI) / p) + 1);
    }

    private float inout(float t, float a, float p) {
        float s;

        if (t == 0) {
            return 0;
        }

        if (t >= 1) {
            return 1;
        }

        if (p == 0) {
            // The in-out default period is 0.3 * 1.5 = 0.45.
            p = 0.3f * 1.5f;
        }

        if (a == 0 || a < 1) {
            a = 1;
            s = p / 4;
        } else {
            s = (float) (p / (2 * Math.PI) * Math.asin(1 / a));
        }

        // Time is doubled: the first half plays the ease-in curve at half height, and the second
        // half plays the ease-out curve at half height, raised by 1. At t 0.5 the second branch
        // gives 0.5 * sin(-π/2) + 1 = 0.5 when a is 1.
        t *= 2;
        if (t < 1) {
            return (float) (-0.5
                    * (a * Math.pow(2, 10 * (t -= 1)) * Math.sin((t - s)
                            * (2 * Math.PI) / p)));
        }

        return (float) (a * Math.pow(2, -10 * (t -= 1))
                * Math.sin((t - s) * (2 * Math.PI) / p) * 0.5 + 1);
    }
}
