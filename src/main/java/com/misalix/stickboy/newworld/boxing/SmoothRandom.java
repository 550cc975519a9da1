/*
 * Keeps a previous value a and a target b drawn uniformly from [-MaxRandom, MaxRandom]. init moves
 * the old target into a and draws a new one. update adds up elapsed time.
 */
package com.misalix.stickboy.newworld.boxing;

import com.badlogic.gdx.math.MathUtils;

/**
 * 用于生成平滑过度的随机数
 */
public class SmoothRandom {
    float a = 0; // 过去的值
    float b = 0; // 目标值
    float interval; // 两个值之间间隔的时间
    float elapse; // 过去了多少时间
    float MaxRandom; // 值的最大范围

    SmoothRandom(float maxRandom) {
        this.MaxRandom = maxRandom;
    }

    void init() {
        a = b;
        b = MathUtils.random(-MaxRandom, MaxRandom);
    }

    public float update(float delta) {
        elapse += delta;
        return 0;
    }

}
