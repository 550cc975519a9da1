/*
 * Plays back a list of enemy spawn entries whose time field is in milliseconds from the start.
 * update returns at most one due entry per call, and the list can repeat when loop is set.
 */
package com.misalix.stickboy.newworld;

public class EnemyEmitter2 {
    SimpleList<EnemyOrderItem> list;
    boolean loop;
    int index;
    float elapsed;
    float next;
    long t0;

    public EnemyEmitter2(SimpleList<EnemyOrderItem> list, boolean loop) {
        this.list = list;
        this.loop = loop;
        this.index = 0;
        this.elapsed = 0;
        // With an empty list, next stays 0 and update always returns null.
        if(list.size()>0){
            this.next = list.get(0).time/1000f;
        }
        t0=System.currentTimeMillis();
    }

    /**
     * Time of the last entry, in seconds.
     */
    private float getPeriod() {
        return list.get(list.size() - 1).time / 1000f;
    }

    public boolean hasEnemy() {
        // A looping emitter always reports more enemies.
        return loop || index < list.size();
    }

    /**
     * Returns one entry per call even when several are due; the rest come out on later frames. For
     * times 0, 500 and 1500 ms, the entries come out at 0 s, 0.5 s and 1.5 s.
     */
    public EnemyOrderItem update(float dt) {
        EnemyOrderItem item = null;

        elapsed += dt;
        if (elapsed < next) {
            return null;
        }
        int n = list.size();
        if (index < n) {
            item = list.get(index);
            index++;
            if (index >= n) {
                if(loop) {
                    index = 0;
                    // The next round starts one first-entry time after the last spawn. For times
                    // 200 and 1000 ms, spawns come at 0.2 s, 1.0 s, 1.2 s, 2.0 s and so on.
                    next += list.get(0).time / 1000f;
                }
            } else {
                next += (list.get(index).time - list.get(index - 1).time) / 1000f;
            }
        }
        return item;
    }
}
