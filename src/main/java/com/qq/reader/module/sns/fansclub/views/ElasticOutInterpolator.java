/*
 * Elastic ease-out curve, 2^(-10t)·sin((t − period/4)·2π/period) + 1: t=0 gives 0, and t=1 gives
 * about 1 after decaying oscillation.
 */
package com.qq.reader.module.sns.fansclub.views;

import android.view.animation.Interpolator;

public class ElasticOutInterpolator implements Interpolator {
   private float period;
   public ElasticOutInterpolator(float period){
       this.period = period;
   }

    @Override
    public float getInterpolation(float input) {
        return (float) (Math.pow(2, - 10 * input) * Math.sin((input - period / 4) * (2 * Math.PI) / period) + 1);
    }
}
