/*
 * Fades the target out while it rises 200 px and wobbles, with all three animations running
 * together.
 */
package com.daimajia.androidanimations.library.sliders;

import android.view.View;

import com.daimajia.androidanimations.library.BaseViewAnimator;
import com.nineoldandroids.animation.ObjectAnimator;

public class PraiseAnimator extends BaseViewAnimator{
    @Override
    public void prepare(View target) {
        // Eight rotation values make seven equal steps, swinging 10, 6, then 3 degrees each way
        // before ending at 0.
        getAnimatorAgent().playTogether(
                ObjectAnimator.ofFloat(target, "alpha", 1, 0),
                ObjectAnimator.ofFloat(target,"translationY",0,-200),
                ObjectAnimator.ofFloat(target,"rotation",0,10,-10,6,-6,3,-3,0)
        );
    }
}
