/*
 * Tracks enemy counts for one level and keeps the text to display in info. In a limited level the
 * text is the number of enemies still to beat: total minus those spawned, plus those alive. In an
 * endless level the text is the kill count. The spawn, leave and kill callbacks keep both the
 * counters and the text current.
 */
package com.misalix.stickboy.newworld;

public class EnemyStatistics {
    public static final int TYPE_ENEMY_LEFT = 1;
    public static final int TYPE_ENEMY_ENDLESS = 2;
    public final StringBuilder info = new StringBuilder();
    int type = -1;  // 1-有限类型, 2-无限类型
    long total_number;
    int added;
    int killed;

    public EnemyStatistics() {
        this.type = TYPE_ENEMY_ENDLESS;
        info.append('0');
    }

    public EnemyStatistics(long total_number) {
        this.total_number = total_number;
        this.type = TYPE_ENEMY_LEFT;
        info.append(total_number);
    }

    public boolean isEndless() {
        return type == TYPE_ENEMY_ENDLESS;
    }

    /**
     * Counts one spawn and shows total minus added plus cur_enemy_number. For example, total 10,
     * added now 3 and 2 on the field shows 9. Endless levels ignore the call.
     */
    public void onAddEnemy(int cur_enemy_number) {
        if (type == TYPE_ENEMY_LEFT) {
            added += 1;
            info.setLength(0);
            info.append(total_number - added + cur_enemy_number);
        }
    }

    /**
     * Recomputes the text without counting a spawn, for when an enemy leaves the field. The caller
     * passes the new on-field count.
     */
    public void onEnemyOut(int cur_enemy_number) {
        if (type == TYPE_ENEMY_LEFT) {
            info.setLength(0);
            info.append(total_number -added + cur_enemy_number);
        }
    }

    /**
     * Counts a spawn and returns how many are still to spawn, total minus added. This version
     * leaves enemies on the field out of the text. In endless levels it always returns 0.
     */
    public long onAddEnemy() {
        long enemy_number = 0;
        if (type == TYPE_ENEMY_LEFT) {
            added += 1;
            info.setLength(0);
            info.append(total_number - added);
            enemy_number = total_number - added;
        }
        return enemy_number;
    }

    public int getAdded() {
        return added;
    }

    public long getTotalNumber() {
        return total_number;
    }

    public int getKilled() {
        return killed;
    }

    /**
     * Kills are counted for both level types, but only the endless text shows them.
     */
    public void onKilledEnemy() {
        killed += 1;
        if (type == TYPE_ENEMY_ENDLESS) {
            info.setLength(0);
            info.append(killed);
        }
    }
}
