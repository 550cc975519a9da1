/*
 * Steers an owner stick human toward a target. The constructor caches the owner's hit body, head
 * and the last segment of each limb. setGroup supplies the world and its vertical gravity. Each
 * update then pushes the hit body and head toward the target's hit body with a force that grows
 * with distance. setTarget must be called before update, because move reads target.hitBody. Until
 * setGroup runs, Gy stays 0 and no weight offset is applied. applyLeg separately drives a chain of
 * limb segments to rotate about its first segment.
 */
package com.misalix.stickboy.newworld.boxing;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.Array;
import com.misalix.common.Utils;

public class StickAi {
    Body hitBody; //重心
    Body handL, handR, footL, footR;
    Body head;

    StickHuman target; // 追踪的目标
    StickHuman owner;
    World world;
    float Gy;
    PlaygroundBoxing group;
    float rangeX, rangeY;
    float forceX, forceY;

    private void setBodies() {
        hitBody = owner.hitBody;
        Array<Body> list = owner.getHandsL();
        // The last body in each limb list is taken as the hand or foot.
        handL = list.get(list.size - 1);
        list = owner.getHandsR();
        handR = list.get(list.size - 1);
        list = owner.getLegsL();
        footL = list.get(list.size - 1);
        list = owner.getLegsR();
        footR = list.get(list.size - 1);
        head = owner.getBody("head");
    }

    StickAi(StickHuman owner) {
        this.owner = owner;
        this.rangeX = 1;
        this.rangeY = 1;
        setBodies();
    }

    /**
     * 设置攻击目标
     */
    public void setTarget(StickHuman target) {
        this.target = target;
    }

    public StickHuman getTarget() {
        return target;
    }

    void setGroup(PlaygroundBoxing group) {
        this.group = group;
        this.world = group.world;
        // Gravity is read once here, so later changes to the world gravity are not seen by move.
        this.Gy = group.world.getGravity().y;
    }

    StickPlayer getPlayer() {
        return group.getPlayer();
    }

    void update(float delta) {
        move(delta);
    }

    /**
     * 让身体中心追踪目标重心
     */
    void move(float delta) {
        Body body = owner.hitBody;
        Vector2 v2 = target.hitBody.getPosition(); // 目标重心
        Vector2 v1 = body.getPosition(); // 小怪身体重心

        float dx = v2.x - v1.x;
        float dy = v2.y - v1.y;
        // The aim point is 0.3 above the target's hit body.
        dy += 0.3f;
        float dL = 12; // 水平方向的最大追踪距离
        // The horizontal gap is clamped to ±12. A target 20 to the right is pulled toward as if it
        // were 12 away.
        dx = MathUtils.clamp(dx, -dL, dL);
        // The force scale is twice the owner's total mass. With mass 5 and a clamped dx of 12,
        // forceX = 10 * 12 = 120.
        float M = owner.getMass() * 2;
        forceX = M * dx;
        // Subtracting Gy / 3 adds an upward term. With Gy = -10 it equals 2 * mass * 10 / 3, about
        // two thirds of the owner's weight.
        forceY = M * (dy - Gy / 3);
        body.applyForceToCenter(forceX, forceY, true);
        // The head receives the same force as the hit body, not a share of it.
        head.applyForceToCenter(forceX, forceY, true);
    }

    /**
     * 用 Impulse 全部设置成指定的线速度
     */
    void applyLeg(Array<Body> legs, float w) {
        // The first segment is the pivot and is not moved. Each later segment gets a target speed
        // of w * len at right angles to its offset from the pivot, via Utils.cross, and nor.scl.
        Body l0 = legs.first();
        Vector2 p0 = l0.getPosition();
        for (int i = 1; i < legs.size; i++) {
            Body leg = legs.get(i);
            Vector2 pos = leg.getPosition();
            pos.sub(p0);
            float len = pos.len();
            Utils.cross(1, pos);
            Vector2 destV = pos.nor().scl(w * len); // 各个点的目标速度
            float vx = destV.x;
            float vy = destV.y;
            Vector2 v0 = leg.getLinearVelocity();
            float dvx = vx - v0.x;
            float dvy = vy - v0.y;
            float m = leg.getMass();
            Vector2 center = leg.getWorldCenter();
            // An impulse at the centre of mass equal to mass times the velocity gap sets the
            // segment's velocity to destV in one step.
            leg.applyLinearImpulse(dvx * m, dvy * m, center.x, center.y, true);
        }
    }

}
