/*
 * Maps animation progress 0..1 to a breathing curve: a sine rise from 0 to 1 over the first third,
 * then a squared sine fall back to 0; an input of 1 or one outside the range gives 0.
 */
package com.lorsato.utils.anim.assist;

import android.animation.TimeInterpolator;

public class BreatheInterpolator implements TimeInterpolator {
    @Override public float getInterpolation(float input) {
        float x = input * 6f;
        if (x >= 0 && x < (1 - 0.6666666f) * 6)
            // 呼 阶段
            return (float) (.5 + .5 * Math.sin(3.1416f / (6 * .33333334f) * (x - (6 * .33333334f / 2f) - 0)));
        if (x >= (1 - 0.6666666f) * 6 && x < 6)
            // 吸 阶段
            return (float) Math.pow(.5 + .5 * Math.sin(3.1416f / (0.6666666f * 6) * (x - 2.6666667f * 6 / 2f - 0)), 2);
        return 0;
    }
}
