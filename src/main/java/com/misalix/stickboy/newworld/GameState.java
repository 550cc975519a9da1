/*
 * Phases a level screen can be in, from ready to won.
 */
package com.misalix.stickboy.newworld;

public enum GameState {
    INIT_READY, RUNNING, PAUSED, REVIVING, REVIVE_READY, FAILING, FAILED, WINNING, WON
}
