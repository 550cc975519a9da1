/*
 * Declares an enemy emitter tied to a boxing playground, with a per-frame step.
 */
package com.misalix.stickboy.newworld.boxing;

/**
 * 无尽模式的敌人生成器
 */
public class EndlessEmitter {
    PlaygroundBoxing g;

    EndlessEmitter(PlaygroundBoxing g) {
    }

    StickHuman tryAddStickHuman(float dt) {
        return null;
    }
}
