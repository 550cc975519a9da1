/*
 * Shows an HP bar over an enemy after a hit, hides it after an idle time, and removes it once the
 * bar reads empty. tryAddHpBar adds the component only when the data source's hpShow is non-zero,
 * and reuses it on later hits. enter builds the bar and adds it to the actor's parent, skipping a
 * PolyGroup, and exit removes it. Bar size and offsets come from data-source keys, with defaults.
 */
package com.misalix.stickboy.newworld;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.misalix.common.Utils;
import com.misalix.common.Xpatch;
import com.misalix.components.BaseBehavior;
import com.misalix.components.ComponentActor;
import com.misalix.stickboy.newworld.ui.ProgressBar;

public class EnemyHp extends BaseBehavior {
    DataSource dataSource;
    ProgressBar hpBar;
    /**
     * Seconds since the last showHP; -1 means hidden, and update does nothing until showHP resets
     * it.
     */
    float elapsed;
    float max_idle_time;
    Health health;
    float offX;
    float offY;

    public EnemyHp setup(Health health, DataSource dataSource) {
        this.health = health;
        this.dataSource = dataSource;
        // Read in milliseconds and stored in seconds; the default is 5 s.
        this.max_idle_time = dataSource.getInt("max_idle_time", 5000) / 1000f;
        // The -1 default, and any other negative value, means the offset is worked out in
        // initHpBar.
        offX = dataSource.getInt("hpBarOffX", -1);
        offY = dataSource.getInt("hpBarOffY", -1);
        return this;
    }

    void initHpBar() {
        TextureAtlas ta = Utils.load_get("sceneui.atlas");
        String nameBg = dataSource.getString("hpBg", "hpBg0");
        String nameFg = dataSource.getString("hpFg", "hpFg0");
        TextureRegion bgBar = ta.findRegion(nameBg);
        TextureRegion fgBar = ta.findRegion(nameFg);
        // hpLen defaults to the width of the background region.
        float barLen = dataSource.getInt("hpLen", bgBar.getRegionWidth());
        if (offX < 0) { //hp bar center x
            // Centres the bar on the actor; for example, barLen 60 gives offX -30.
            offX = -barLen / 2;
        }
        if (offY < 0) {
            offY = dataSource.getCharacterData().hit_height;
        }
        hpBar = new ProgressBar(barLen, health.getPercent());
        Xpatch xBg = Xpatch.create(bgBar, 10, 10);
        Xpatch xFg = Xpatch.create(fgBar, 10, 10);
        hpBar.setBars(xBg, xFg);
        // Anchor x 0 makes the set position the bar's left edge.
        hpBar.setAnchorX(0);
    }


    @Override
    public void update(float dt) {
        // While hidden, neither the percent nor the position is updated.
        if (elapsed < 0) {
            return;
        }
        elapsed += dt;
        if (elapsed >= max_idle_time) {
            if (hpBar != null) {
                hpBar.setVisible(false);
            }
            elapsed = -1; // dead time
        }
        if (hpBar != null) {
            // Negative health is shown as 0.
            float percent = Math.max(0, health.getPercent());
            hpBar.setDestPercent(percent);
            // The bar is taken off the stage once its displayed percent reaches 0.
            if (hpBar.getShowPercent() <= 0) {
                hpBar.remove();
            }
            updateHpPosition();
        }
    }

    private void updateHpPosition() {
        ComponentActor actor = getActor();
        float x = actor.getX() + offX;
        // offY scales with the actor's scaleY, plus a 10-unit gap; for example, y 100, offY 80 and
        // scale 0.5 give 150.
        float y = actor.getY() + offY * actor.getScaleY() + 10;
        hpBar.setPosition(x, y);
    }


    public void showHP() {
        // Restarts the idle timer, which also brings the bar back from the hidden state.
        elapsed = 0;
        if (hpBar != null) {
            hpBar.setVisible(true);
            updateHpPosition();
        }
    }

    @Override
    public void enter() {
        super.enter();
        ComponentActor actor = getActor();
        if (actor != null) {
            initHpBar();
            Group parent = actor.getParent();
            // The bar is added to the PolyGroup's parent rather than to the PolyGroup itself.
            if(parent instanceof PolyGroup){
                parent=parent.getParent();
            }
            parent.addActor(hpBar);
        }
    }

    @Override
    public void exit() {
        if (hpBar != null) {
            hpBar.remove();
        }
    }

    public static void tryAddHpBar(ComponentActor actor, Health health, DataSource ds) {
        // An hpShow of 0, or no hpShow key, means no bar. An existing component is reused, so a
        // repeat hit only restarts the timer.
        if (ds.getInt("hpShow", 0) == 0) {
            return;
        }
        EnemyHp enemyHp = actor.getComponentByType(EnemyHp.class);
        if (enemyHp == null) {
            enemyHp = new EnemyHp();
            enemyHp.setup(health, ds);
            actor.addComponent(enemyHp);
        }
        enemyHp.showHP();
    }
}
