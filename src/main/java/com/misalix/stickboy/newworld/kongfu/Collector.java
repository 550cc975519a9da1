package com.misalix.stickboy.newworld.kongfu;

import com.misalix.components.ComponentActor;
import com.misalix.stickboy.newworld.StickScreen;

public class Collector {
    int count;

    void collect(ComponentActor actor, EnemyBehavior e)
    {
        count++;
        int coinValue = e.getCoinValue();
        // Coins are sent only for a positive value; zero or negative gives nothing, and count still
        // counts the call.
        if(coinValue>0){
            StickScreen.add_send_CoinUpdate(coinValue);
            // The coin update above is sent even when no screen exists. Only the animation needs
            // the screen.
            StickScreen ss = StickScreen.tryGet();
            if(ss!=null){
                // 显示获取金币动画
                float y = actor.getY() + e.getCharacterData().hit_height*actor.getScaleY();
                ss.collect_coin_animation(actor.getX(), y, coinValue);
            }
        }
    }
}
