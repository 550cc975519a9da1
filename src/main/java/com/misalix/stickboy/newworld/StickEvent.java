/*
 * Integer ids for object events such as death, damage, attacks, shooting, landing and healing;
 * each value from 1 to 11 is used once, not in declaration order.
 */
package com.misalix.stickboy.newworld;

public class StickEvent {
    private StickEvent() {}  // avoid instantiation

//    E_加血
    public static final int E_on_add_hp     = 11;
    public static final int E_on_close_tower= 3;
//    E_对象死亡
    public static final int E_on_die        = 1;
//    E_受伤
    public static final int E_on_hurt       = 2;
//    E_攻击
    public static final int E_on_attack     = 4;
//    E_初始化动画之后
    public static final int E_on_init_animation = 6;
//    E_站在空中开炮
    public static final int E_on_shoot_air = 8;
//    E_站在地面开炮
    public static final int E_on_shoot_ground = 9;
//    E_开炮
    public static final int E_on_shoot = 5;
//    E_着陆
    public static final int E_on_ground = 7;
    public static final int E_shoot = 10;

}
