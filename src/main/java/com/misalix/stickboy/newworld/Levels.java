/*
 * Maps a global level number (glv) to its game type and screen, and starts that level. The type
 * and the in-type offset come from the CSV level table through PlatformDC. Glvs up to level_count
 * are normal levels, and higher ones are endless levels. Endless types unlock by comparing the
 * player's total stars with endless_star. check and replace build and apply a one-to-one character
 * substitution.
 */
package com.misalix.stickboy.newworld;

import com.misalix.common.BaseGame;
import com.misalix.common.Utils;
import com.misalix.entry.Assets;
import com.misalix.platform.FlurryMessage;
import com.misalix.platform.PlatformDC;
import com.misalix.platform.PlatformUtils;
import com.misalix.platform.Settings;
import com.misalix.stickboy.data.CSV_center;
import com.misalix.stickboy.data.GlvObj;
import com.misalix.stickboy.newworld.airplane.ScreenAir;
import com.misalix.stickboy.newworld.boxing.ScreenBoxing;
import com.misalix.stickboy.newworld.kongfu.ScreenKongFu;
import com.misalix.stickboy.newworld.robot.ScreenRobot;
import com.misalix.stickboy.newworld.submarine.ScreenSubmarine;
import com.misalix.stickboy.newworld.tower.ScreenTower;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class Levels {
    /**
     * Type codes. They match the type read from the level table and the keys of
     * Resource.resourceConfigs.
     */
    public static final byte TOWER = 0;
    public static final byte AIR = 1;
    public static final byte KONGFU = 2;
    public static final byte SUBMARINE = 3;
    public static final byte ROBOT = 4;
    public static final byte BOX = 5;
    /**
     * Number of types, so valid types run from 0 to TYPE_NUMBER - 1.
     */
    public static final byte TYPE_NUMBER = 6;

    private Levels() {
    }

    /**
     * One-letter code for each type. Any other value throws.
     */
    public static String levelTypeToName(int level_type) {
        final String name;
        switch (level_type) {
            case TOWER:
                name = "T";
                break;
            case AIR:
                name = "A";
                break;
            case SUBMARINE:
                name = "S";
                break;
            case ROBOT:
                name = "R";
                break;
            case KONGFU:
                name = "K";
                break;
            case BOX:
                name = "B";
                break;
            default:
                throw new IllegalArgumentException("illegal level type");
        }
        return name;
    }

    /**
     * Looks up the table row by glv. offset reads the same row.
     */
    public static int type(int glv) {
        GlvObj glvObj = PlatformDC.get().csv().getGlvObj(glv);
        return glvObj.getType().getType();
    }

    public static int offset(int glv) {
        GlvObj glvObj = PlatformDC.get().csv().getGlvObj(glv);
        return glvObj.getLlv();
    }

    public static int level_count() {
        return 90;
    }

    /**
     * Builds a new screen on every call. A type with no case throws, with the glv in the message.
     */
    public static CommonScreen makeScreen(int glv) {
        BaseGame game = Utils.getBaseGame();
        CommonScreen screen;
        switch (type(glv)) {
            case TOWER:
                screen = new ScreenTower(game);
                break;
            case AIR:
                screen = new ScreenAir(game);
                break;
            case KONGFU:
                screen = new ScreenKongFu(game);
                break;
            case SUBMARINE:
                screen = new ScreenSubmarine(game);
                break;
            case ROBOT:
                screen = new ScreenRobot(game);
                break;
            case BOX:
                screen = new ScreenBoxing(game);
                break;
            default:
                throw new IllegalArgumentException("glv = " + glv);
        }
        return screen;
    }

    /** endless level's GLV is bigger than {@link #level_count()} */
    public static boolean isEndlessLv(int glv) {
        return glv > Levels.level_count();
    }

    /**
     * @param type in range[0, 5]
     * @return 对应的无尽关卡GLV, 找不到时为-1 */
    public static int getEndlessGLV(int type) {
        if (type < 0 || type >= TYPE_NUMBER) {
            return -1;
        }
        CSV_center csv = PlatformDC.get().csv();
        int glv = -1;
        // Scans table indices from level_count up, which are glvs level_count + 1 to getGlvLen,
        // and returns the first match. For example, if type 2 first appears at glv 93, the result
        // is 93.
        for (int i = level_count(), len = csv.getGlvLen(); i < len; i++) {
            if (csv.getGlvObj(i + 1).getType().getType() ==  type) {
                glv = i + 1;
                break;
            }
        }
        return glv;
    }

    // 星星到达某一个值时，对应最大的开启渠道
    public static final int[] endless_star = {5, 10, 15, 25, 35, 50};

    /**
     * Returns how many endless types are open, from 0 to 6. The loop keeps the last threshold met
     * and never breaks, so it relies on endless_star being ascending. 12 stars meets 5 and 10,
     * giving status 1 and result 2. 4 stars gives 0, and 50 or more gives 6. A null settings falls
     * back to the platform settings.
     */
    public static int calcUnlockedEndless(Settings settings) {
        if (settings == null) {
            settings = PlatformDC.get().getSettings();
        }
        int star = settings.getTotalStar();
        int status = -1;
        for (int i = 0; i < endless_star.length; i++) {
            if (star >= endless_star[i]) status = i;
        }
        return status + 1;
    }

    public static boolean triggerEndless() {
        Settings settings = PlatformDC.get().getSettings();
        int unlockedEndless = calcUnlockedEndless(settings);
        // Settings decides from the unlocked count whether the endless trigger fires.
        return settings.triggerEndless(unlockedEndless);
    }

    /**
     * Checks that seq_to holds the same characters as seq_from, then maps each from-character to
     * the to-character at the same index. For example, "abc" and "cab" give a to c, b to a and c
     * to b. Lengths that differ throw.
     */
    public static Map<Character, Character> check(CharSequence seq_from, CharSequence seq_to)
            throws IllegalArgumentException
    {
        int n = seq_from.length();
        if (n != seq_to.length()) {
            throw new IllegalArgumentException("length of the two set are not equal");
        }
        // 里面不能有相同的元素.
        {
            Character[] ch_from = new Character[n];
            for (int i = 0; i < n; i++) {
                ch_from[i] = seq_from.charAt(i);
            }
            Arrays.sort(ch_from);
            for (int i = 1; i < n; i++) {
                if (ch_from[i-1].equals(ch_from[i])) {
                    throw new IllegalArgumentException("two same char in from : " + ch_from[i]);
                }
            }

            Character[] ch_to = new Character[n];
            for (int i = 0; i < n; i++) {
                ch_to[i] = seq_to.charAt(i);
            }
            Arrays.sort(ch_to);

            // Duplicates in from were already rejected. If the sorted copies match element by
            // element, to holds exactly the same set, so it cannot repeat a character either.
            // "abc" against "abd" throws when c meets d.
            for (int i = 0; i < n; i++) {
                if (ch_from[i].equals(ch_to[i])) {
                    continue;
                }
                throw new IllegalArgumentException("from set char=[" + ch_from[i] + "] is not appeared in to set");
            }
        }
        HashMap<Character, Character> map = new HashMap<>();
        for (int i = 0; i < n; i++) {
            map.put(seq_from.charAt(i), seq_to.charAt(i));
        }
        return map;
    }

    /**
     * Applies the substitution from check(A, B) to each character of S. Every character of S must
     * occur in A: a missing key gives null, and unboxing it throws NullPointerException. A "abc",
     * B "cab" and S "ba" give "ac".
     */
    public static String replace(CharSequence A, CharSequence B, CharSequence S) {
        Map<Character, Character> map = Levels.check(A, B);
        final int n = S.length();
        char buf[] = new char[n];
        for (int i = 0; i < n; i++) {
            buf[i] = map.get(S.charAt(i));
        }
        return new String(buf);
    }

    /**
     * setup(glv) runs before setScreen, so the screen is fully built when it is shown. The button
     * sound and the level_start event follow.
     */
    public static void startLevel(int glv) {
        CommonScreen ss = makeScreen(glv);
        ss.setup(glv);
        BaseGame game = Utils.getBaseGame();
        game.setScreen(ss);
        S.play(Assets.S_FIGHTBUTTON);

        FlurryMessage event = FlurryMessage.level("level_start", glv);
        PlatformUtils.flurry(event);

        Settings settings = PlatformDC.get().getSettings();
        // For a first play, the same event object gets the key level_first_play and is sent a
        // second time, so the level is logged twice.
        if (settings.testAndSetFirstPlay(glv)) {
            event.key = "level_first_play";
            PlatformUtils.flurry(event);
        }
    }
}
