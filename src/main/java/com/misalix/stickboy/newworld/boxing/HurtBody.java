/*
 * Shows a hurt overlay on one body part of a stick human for a short time after a hit. reHurt
 * restarts the timer at 0 with alpha 1, and act advances it. While the timer is below T2, draw
 * paints that part's hurt regions with the human's hurt drawer. noHurt pushes the timer past T2,
 * so both act and draw stop at once.
 */
package com.misalix.stickboy.newworld.boxing;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.utils.Array;
import com.misalix.rube.Drawer;

/**
 * 部件碰撞后产生的效果
 */
public class HurtBody {
    Color color = new Color(Color.WHITE);
    float T1 = 3.9f;
    float T2 = 4.0f;
    /**
     * Starting beyond T2 keeps the effect idle until reHurt is called.
     */
    float elapsed = T2 + 1;
    StickHuman human;
    int bodyIndex;

    public HurtBody(StickHuman human, int bodyIndex) {
        this.human = human;
        this.bodyIndex = bodyIndex;
    }

    /**
     * 更新透明度：超过 T1 后 alpha 从 0 逐渐增加到 1。
     */
    public void act(float delta) {
        // Once past T2, the timer stops advancing, so act costs nothing while the effect is idle.
        if (elapsed > T2) {
            return;
        }
        elapsed += delta;
        // Before T1, alpha keeps the 1 set by reHurt. After T1 it is (elapsed - T1) / (T2 - T1),
        // so elapsed 3.95 gives 0.05 / 0.1 = 0.5, capped at 1.
        if (elapsed > T1) {
            float pos = elapsed - T1;
            float d = T2 - T1;
            color.a = Math.min(pos / d, 1);
        }
    }

    //    按照顶点关系绘制受伤的部件
    public void draw(Batch batch) {
        if (elapsed >= T2) {
            return;
        }
        // The batch colour is changed here, before the null check below can return.
        batch.setColor(color);
        int index = bodyIndex;
        Body body = human.bodies.get(index);

        // vertices, hurtRegions and bodies are all looked up by the same part index, and the
        // regions list runs parallel to the vertices list.
        Array<Drawer.ImageVertex> vertices = human.vertices.get(index);
        Array<TextureRegion> regions = human.hurtRegions.get(index);
        if (vertices == null) {
            return;
        }
        for (int i = 0; i < vertices.size; i++) {
            Drawer.ImageVertex imageVertex = vertices.get(i);
            TextureRegion region = regions.get(i);
            if (region == null) {
                continue; // 不绘制这个位置的部件
            }
            human.drawerHurt.draw(
                    batch, body, imageVertex, region
            );
        }

    }

    void reHurt() {
        elapsed = 0;
        color.a = 1;
    }

    void noHurt() {
        elapsed = T2 + 1;
    }

}
