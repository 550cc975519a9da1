/*
 * Speed curves over time. call gives the rate at a moment, which Starter multiplies by the time
 * step and adds up, so the area under the curve is what accumulates.
 */
package com.misalix.trigger;

/**
 * 随时间变化的速度函数
 */

public abstract class Interpolation {

    //此时时的值不断被累积
    public abstract float call(float time);

    public static class PowSpeed extends Interpolation {

        float amplitude;
        float base;
        float rate;
        float timeOffset;
        float offset;

        //amplitude*(base^(rate*(timeOffset+x)))+offset
        public PowSpeed(float amplitude, float base, float rate, float timeOffset, float offset) {
            this.amplitude = amplitude;
            this.base = base;
            this.rate = rate;
            this.timeOffset = timeOffset;
            this.offset = offset;
        }

        @Override
        public float call(float time) {

            // Example: amplitude 1, base 2, rate 1, timeOffset 0 and offset 0 give 2^3 = 8 at time
            // 3.
            return amplitude * (float) Math.pow(base, rate * (timeOffset + time)) + offset;
        }
    }

    public static class ConstSpeed extends Interpolation {

        float speed;

        public ConstSpeed(float speed) {

            this.speed = speed;
        }

        @Override
        public float call(float time) {

            return speed;
        }

    }
}
