/*
 * Central table of asset paths and ids: short constants index into the sound and music file
 * arrays, string constants name atlases and bitmap fonts, and three methods return fresh lists of
 * names to load at startup or unload at shutdown. Each id must equal the position of its file in
 * the matching array, because callers join a folder prefix with the array entry. The arrays hold
 * 61 sounds and 4 music tracks, so valid ids run from 0 to 60 and from 0 to 3.
 */
package com.misalix.entry;

import com.badlogic.gdx.utils.Array;

public class Assets {
    /**
     * Absent from the startup load lists, but named in the unload list and in the set of spine
     * atlases that MainGame skips when caching skeletons.
     */
    public static final String CA = "ca.atlas";
    /**
     * Folder prefixes put in front of every entry of sound_files and music_files when the audio is
     * queued.
     */
    public static final String SOUND_PREFIX = "sfx/";
    public static final String MUSIC_PREFIX = "music/";

    /**
     * Each S_ value is the index of its file in sound_files; inserting or reordering a name in
     * that array shifts every later id, so the two must change together.
     */
    public static final short S_BLOCK = 0;
    public static final short S_BOOMDIE = 1;
    public static final short S_BOOM = 2;
    public static final short S_BUTTONDISABLE = 3;
    public static final short S_BUTTON = 4;
    public static final short S_CHARGE = 5;
    public static final short S_COINONE = 6;
    public static final short S_COINS = 7;
    public static final short S_COUNTING = 8;
    public static final short S_DIE = 9;
    public static final short S_FIGHTBUTTON = 10;
    public static final short S_FIREFLYING = 11;
    public static final short S_FIRE = 12;
    public static final short S_HELICOPTERBOMB = 13;
    public static final short S_HELICOPTER = 14;
    public static final short S_HELICOPTERPLAYER = 15;
    public static final short S_HIGHSCORE = 16;
    public static final short S_HITBODY = 17;
    public static final short S_HITMETAL = 18;
    public static final short S_HIT = 19;
    public static final short S_HOOK = 20;
    public static final short S_HURT = 21;
    public static final short S_KF_FALL = 22;
    public static final short S_KF_HIT_HEAVY = 23;
    public static final short S_KF_HIT_LIGHT = 24;
    public static final short S_KF_WEAPON_ATK = 25;
    public static final short S_KONGFUBLOCK = 26;
    public static final short S_LOSEPOINT = 27;
    public static final short S_MISSILES = 28;
    public static final short S_MISS = 29;
    public static final short S_NEWINCOME = 30;
    public static final short S_ONESHOOT = 31;
    public static final short S_REBORN = 32;
    public static final short S_ROBOT_FIRE = 33;
    public static final short S_ROBOT_RUSH = 34;
    public static final short S_SELECTLEVEL = 35;
    public static final short S_SHIP_DESTROYED = 36;
    public static final short S_SHIP = 37;
    public static final short S_SHOOTING = 38;
    public static final short S_SHOP = 39;
    public static final short S_SKILLBOOM = 40;
    public static final short S_SKILLHEALING = 41;
    public static final short S_SKILLICEEND = 42;
    public static final short S_SKILLICE = 43;
    public static final short S_SKILLNODAMAGE = 44;
    public static final short S_SKILLTELEPORT = 45;
    public static final short S_SKILLUPPERS = 46;
    public static final short S_STAR_1 = 47;
    public static final short S_STAR_2 = 48;
    public static final short S_STAR_3 = 49;
    public static final short S_STEP = 50;
    public static final short S_TANK_DESTROYED = 51;
    public static final short S_TANK_FIRE = 52;
    public static final short S_TANKMOVE = 53;
    public static final short S_THROW = 54;
    public static final short S_TIMEOUT = 55;
    public static final short S_TITLE = 56;
    public static final short S_TOWER_AXE = 57;
    public static final short S_TOWER_GIANT = 58;
    public static final short S_WARNING = 59;
    public static final short S_HURT_WARNING = 60;

    /**
     * With the sound prefix, id S_HIT (19) selects entry 19, giving the path sfx/s_hit.ogg.
     */
    public static final String[] sound_files = {
            "s_block.ogg", "s_boomdie.ogg", "s_boom.ogg",
            "s_buttondisable.ogg", "s_button.ogg", "s_charge.ogg",
            "s_coinone.ogg", "s_coins.ogg", "s_counting.ogg",
            "s_die.ogg", "s_fightbutton.ogg", "s_fireflying.ogg",
            "s_fire.ogg", "s_helicopterbomb.ogg", "s_helicopter.ogg",
            "s_helicopterplayer.ogg", "s_highscore.ogg", "s_hitbody.ogg",
            "s_hitmetal.ogg", "s_hit.ogg", "s_hook.ogg",
            "s_hurt.ogg", "s_kf_fall.ogg", "s_kf_hit_heavy.ogg",
            "s_kf_hit_light.ogg", "s_kf_weapon_atk.ogg", "s_kongfublock.ogg",
            "s_losepoint.ogg", "s_missiles.ogg", "s_miss.ogg",
            "s_newincome.ogg", "s_oneshoot.ogg", "s_reborn.ogg",
            "s_robot_fire.ogg", "s_robot_rush.ogg", "s_selectlevel.ogg",
            "s_ship_destroyed.ogg", "s_ship.ogg", "s_shooting.ogg",
            "s_shop.ogg", "s_skillboom.ogg", "s_skillhealing.ogg",
            "s_skilliceend.ogg", "s_skillice.ogg", "s_skillnodamage.ogg",
            "s_skillteleport.ogg", "s_skilluppers.ogg", "s_star_1.ogg",
            "s_star_2.ogg", "s_star_3.ogg", "s_step.ogg",
            "s_tank_destroyed.ogg", "s_tank_fire.ogg", "s_tankmove.ogg",
            "s_throw.ogg", "s_timeout.ogg", "s_title.ogg",
            "s_tower_axe.ogg", "s_tower_giant.ogg", "s_warning.ogg",
            "s_hurt_warning.ogg",
    };

    /**
     * B_ values index music_files the same way; B_MENU (2) gives music/b_menu.ogg.
     */
    public static final short B_FIGHT = 0;
    public static final short B_LOSE = 1;
    public static final short B_MENU = 2;
    public static final short B_WIN = 3;

    public static final String[] music_files = {
            "b_fight.ogg", "b_lose.ogg", "b_menu.ogg",
            "b_win.ogg",
    };

    /* fonts */
    public static final String font_lhf = "font/lhf.fnt";
    public static final String font1 = "font/font.fnt";

    /**
     * Source of the maskPlane regions that the render component's debug boxes draw.
     */
    public static final String ui = "ui.atlas";
    public static final String shop_atlas = "shop.atlas";
    /**
     * Loaded synchronously at startup before any other asset and used for the bgBar region handed
     * to the spine attachment loader; it appears in none of the three lists below.
     */
    public static final String loading_ui = "bgs/loadingGame.atlas";
    public static final String bg_main = "bgs/bgMain.atlas";
    public static final String bg_tower = "bgTower.atlas";
    public static final String bg_air = "bgs/bgAir.atlas";
    public static final String bg_kongfu = "bgs/bgKongfu.atlas";
    public static final String bg_robot = "bgRobot.atlas";
    public static final String bg_submarine = "bgs/bgSubmarine.atlas";
    public static final String box_atlas = "stick.atlas";
    public static final String robot = "robot.atlas";
    public static final String submarine = "submarine.atlas";
    public static final String kongfu = "kongfu.atlas";
    public static final String scene_ui = "sceneui.atlas";

    /**
     * Atlases queued at startup; each call builds a new Array, so callers may change or clear it
     * freely.
     */
    public static Array<String> getLoadAtlasNames() {
        Array<String> list = new Array<>(2);
        list.add(bg_main);
        list.add(shop_atlas);
        return list;
    }

    /**
     * Bitmap fonts queued at startup; both also appear in the unload list.
     */
    public static Array<String> getLoadBMNames() {
        Array<String> list = new Array<>(2);
        list.add(font1);
        list.add(font_lhf);
        return list;
    }

    /**
     * get resource names that need unload
     *
     * @return a list for unloading
     */
    public static Array<String> getUnloadResourceNames() {
        // Starts with capacity 8 and grows as the 14 names are added. It covers both fonts and
        // both startup atlases, plus atlases the load lists don't name, such as ui and the bg_
        // atlases; the audio files are not included.
        Array<String> list = new Array<>(8);
        list.add(font_lhf);
        list.add(font1);
        list.add(bg_main);
        list.add(ui);
        list.add(shop_atlas);
        list.add(bg_tower);
        list.add(bg_air);
        list.add(bg_kongfu);
        list.add(bg_robot);
        list.add(bg_submarine);
        list.add(CA);
        list.add(robot);
        list.add(submarine);
        list.add(kongfu);
        return list;
    }
}
