/*
 * Static helpers shared by the game: loading CSV rows into typed lists, spawning a Spine animation
 * actor that removes itself after one play, turning a score into a star count and announcing
 * changes, placing actors in rows or columns, building value widgets (background, icon, digit
 * string) from atlas regions, and rescaling characters together with their hit boxes. Every helper
 * that sends a message first asks StickScreen.tryGet() for the current screen and does nothing
 * when it returns null. It then fills one field of the screen's share message and sends it through
 * the screen's hub on a channel from MessageChannels. Skeleton data and the polygon sprite batch
 * always come from PlatformDC.
 */
package com.misalix.stickboy;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.SkeletonData;
import com.misalix.common.TextureString;
import com.misalix.common.Utils;
import com.misalix.common.Xpatch;
import com.misalix.common.actor.ScalableAnchorActor;
import com.misalix.common.actor.TexStringActor;
import com.misalix.common.actor.XpatchActor;
import com.misalix.components.ComponentActor;
import com.misalix.components.HitBoxComponent;
import com.misalix.components.SkeletonComponent;
import com.misalix.components.Subsystem;
import com.misalix.platform.PlatformDC;
import com.misalix.stickboy.data.Objects;
import com.misalix.stickboy.newworld.BulletBox;
import com.misalix.stickboy.newworld.CharacterBehavior;
import com.misalix.stickboy.newworld.CharacterData;
import com.misalix.stickboy.newworld.DataSource;
import com.misalix.stickboy.newworld.Health;
import com.misalix.stickboy.newworld.MessageChannels;
import com.misalix.stickboy.newworld.SpineData;
import com.misalix.stickboy.newworld.StickScreen;
import com.misalix.stickboy.newworld.ui.UI;
import com.smilerlee.util.lcsv.ObjectCSVParser;

import java.io.InputStream;
import java.util.List;
import java.util.Locale;

public class Helper {
    public static final int factor_size = 10000;

    /**
     * Builds a new 1×1 region on each call, starting one pixel in from the corner of the
     * "maskPlane" region, so the result covers exactly one texel of that region.
     */
    public static TextureRegion getDebugMask() {
        TextureAtlas sui = Utils.getTextureAtlas("sceneui.atlas");
        TextureRegion region = sui.findRegion("maskPlane");
        return new TextureRegion(region, 1, 1, 1, 1);
    }

    /**
     * Opens an internal file and parses it into objects of type T. An open failure or a parse
     * failure is printed and rethrown wrapped in RuntimeException, so callers never receive a
     * partial or null list.
     */
    public static <T> List<T> loadCSV(Class<T> type, String file) {
        ObjectCSVParser<T> parser = new ObjectCSVParser<T>(type);
        InputStream in = null;
        List<T> list;
        // If opening fails, the method throws here, before the second try, so the finally block
        // that closes the stream only runs once a stream exists.
        try {
            in = Gdx.files.internal(file).read();
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
        try {
            list = parser.parse(in);
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        } finally {
            if (in != null)
                try {
                    in.close();
                } catch (Throwable t) {
                    Gdx.app.log("StickBoy", "in.close() failed", t);
                }
        }
        return list;
    }

    /**
     * Plays the animation named in the Spine row for spine_key once, on track 0, at (x, y). The
     * returned actor is not added to any group here; the caller must add it. Once its actions run,
     * the actor removes itself after the animation's duration. For example, a 1.2 s animation is
     * removed 1.2 s after the actor starts acting.
     */
    public static ComponentActor playAnimation(String spine_key, float x, float y) {
        PlatformDC dc = PlatformDC.get();
        SpineData data = dc.csv().getSpineData(spine_key);
        // The returned atlas is discarded. Only the call itself is needed before the skeleton data
        // is fetched.
        Utils.getTextureAtlas(data.spineAtlas());
        SkeletonData skeletonData = dc.getSkeletonData(data, false);
        SkeletonComponent skeletonComponent = Objects.skeletonDataToComponent(skeletonData);
        skeletonComponent.setPolygonSpriteBatch(PlatformDC.get().getPolygonSpriteBatch());

        ComponentActor actor = Objects.getCA();
        actor.setPosition(x, y);
        actor.addComponent(skeletonComponent);
        String animation = data.s("animation");

        // Slots are reset to the setup pose before the animation starts, so it begins from the
        // skeleton's default attachments and colors.
        skeletonComponent.getSkeleton().setSlotsToSetupPose();
        skeletonComponent.getAnimationState().setAnimation(0, data.s("animation"), false);
        // If the CSV names an animation the skeleton does not have, Spine's findAnimation returns
        // null and this line throws.
        float t = skeletonData.findAnimation(animation).getDuration();
        actor.addAction(Actions.delay(t, Actions.removeActor()));
        return actor;
    }

    /**
     * Recomputes the star count and sends UPDATE_BAR_STAR_i only when the count differs from old.
     * The caller should store the returned count as the next old so that repeated calls with the
     * same score stay silent.
     */
    public static int updateStars(int[] thresholds, int value, int old) {
        int n = getStars(thresholds, value);
        if (n != old) {
            StickScreen ss = StickScreen.tryGet();
            if (ss != null) {
                MessageChannels.Message msg = ss.getShareMessage();
                msg.i = n;
                ss.getHub().sendMessage(msg, MessageChannels.UPDATE_BAR_STAR_i);
            }
        }
        return n;
    }

    /**
     * Counts the thresholds, from the front, that are at or below value, stopping at the first one
     * above it. With {100, 200, 300}: a value of 250 gives 2, 300 gives 3 (an equal value counts),
     * and 50 gives 0. An empty array gives 0. The thresholds are expected in ascending order; any
     * entry after the first one above value is never checked.
     */
    public static int getStars(float[] thresholds, float value) {
        int i = 0;
        for (; i < thresholds.length; ++i) {
            if (thresholds[i] > value) {
                break;
            }
        }
        return i;
    }

    /**
     * Integer version of the same scan, with the same results for the same numbers.
     */
    public static int getStars(int[] thresholds, int value) {
        int i = 0;
        for (; i < thresholds.length; ++i) {
            if (thresholds[i] > value) {
                break;
            }
        }
        return i;
    }

    /**
     * Float version of updateStars: the message is sent only when the star count changes, and the
     * count is returned so the caller can store it.
     */
    public static int updateStars(float[] thresholds, float value, int old) {
        int n = getStars(thresholds, value);
        if (n != old) {
            StickScreen ss = StickScreen.tryGet();
            if (ss != null) {
                MessageChannels.Message msg = ss.getShareMessage();
                msg.i = n;
                ss.getHub().sendMessage(msg, MessageChannels.UPDATE_BAR_STAR_i);
            }
        }
        return n;
    }

    /**
     * Locale.US fixes the separator as a comma whatever the device locale is: 1234567 becomes
     * "1,234,567" and -1000 becomes "-1,000".
     */
    public static String formatNumberThousandSeparator(long n) {
        return String.format(Locale.US, "%,d", n);
    }

    public static void add(Group g, Actor child, float x, float y) {
        child.setPosition(x, y);
        g.addActor(child);
    }

    /**
     * Places the actors left to right, dX apart, starting at x0. A null entry is skipped but still
     * uses up its slot: with x0 = 10, dX = 50 and (a, null, b), a lands at 10 and b at 110.
     */
    public static void addRow(Group g, float x0, float dX, float y, Actor... actors) {
        for (Actor a : actors) {
            if (a != null) {
                a.setPosition(x0, y);
                g.addActor(a);
            }
            x0 += dX;
        }
    }

    public static void addRowCenter(Group g, float xCenter, float dX, float y, Actor... actors) {
        final int len = actors.length;
        if (len > 0) {
            // Puts the middle of the row on xCenter. With 3 actors, xCenter = 200 and dX = 50: x0
            // = 200 - 2*50/2 = 150, giving 150, 200 and 250. Null entries count toward len, so
            // empty slots are included in the centering.
            float x0 = xCenter - (len - 1) * dX / 2;
            addRow(g, x0, dX, y, actors);
        }
    }

    /**
     * Vertical form of addRow. y advances by dY for each entry, null entries included.
     */
    public static void addCol(Group g, float x, float y0, float dY, Actor... actors) {
        for (Actor a : actors) {
            if (a != null) {
                a.setPosition(x, y0);
                g.addActor(a);
            }
            y0 += dY;
        }

    }

    public static void addColCenter(Group g, float x, float yCenter, float dY, Actor... actors) {
        final int len = actors.length;
        if (len > 0) {
            // Same centering as addRowCenter along y. For example, 4 actors with yCenter = 0 and
            // dY = 20 land at -30, -10, 10 and 30.
            float y0 = yCenter - (len - 1) * dY / 2;
            addCol(g, x, y0, dY, actors);
        }

    }

    public static TexStringActor addCoinValue(Group ui, TextureAtlas ta, float x, float y) {
        return addCoinValue(ui, ta, x, y, 1f);
    }

    /**
     * Same widget as addCoinValue, drawn at 0.76 scale.
     */
    public static TexStringActor addCoinValueSmall(Group ui, TextureAtlas ta, float x, float y) {
        return addCoinValue(ui, ta, x, y, 0.76f);
    }

    /**
     * Builds a coin counter whose right edge is at x. The background is 189 wide and anchored at
     * its right edge. The coin icon sits 188*scale to the left, and the digit string is
     * right-anchored 16*scale inside the edge and 2*scale lower. For scale 0.76 the icon lands at
     * x-142.88 and the text at (x-12.16, y-1.52). It returns the string actor so the caller can
     * set the number.
     */
    public static TexStringActor addCoinValue(Group ui, TextureAtlas ta, float x, float y, float scale) {
        XpatchActor bg = new XpatchActor(Xpatch.create(ta.findRegion("coinValueBg"), 17, 17));
        bg.setWidth(189);
        bg.setAnchorX(1f);
        Helper.add(ui, bg, x, y);
        ScalableAnchorActor coinIcon = UI.makeSprite(ta, "coinIcon");
        Helper.add(ui, coinIcon, x + (-188 * scale), y);
        TextureString ts = new TextureString();
        // The digits from the atlas plus comma and slash regions are the glyphs the string can
        // show, which is enough for counts such as "1,234" or "3/10".
        ts.addDigits(ta, "coin");
        ts.add(',', ta.findRegion("coinComma"));
        ts.add('/', ta.findRegion("coinSlash"));
        TexStringActor coins = new TexStringActor(ts);
        Helper.add(ui, coins, x + (-16 * scale), y + (-2 * scale));
        coins.setAnchor(1f, 0.5f);
        // The offsets above already include scale, while each actor's own scale is applied after
        // it has been positioned.
        bg.setScale(scale);
        coins.setScale(scale);
        coinIcon.setScale(scale);
        return coins;
    }

    /**
     * The same right-anchored layout with a caller-chosen icon. The background is 170 wide, the
     * icon sits 163*scale to the left, and the icon's 4-unit vertical offset is not scaled.
     */
    public static TexStringActor addIconValue(Group ui, TextureAtlas ta, String iconName, float x, float y, float scale) {
        XpatchActor bg = new XpatchActor(Xpatch.create(ta.findRegion("coinValueBg"), 17, 17));
        bg.setWidth(170);
        bg.setAnchorX(1f);
        Helper.add(ui, bg, x, y);
        ScalableAnchorActor icon = UI.makeSprite(ta, iconName);
        Helper.add(ui, icon, x + (-163 * scale), y + 4);
        TextureString ts = new TextureString();
        ts.addDigits(ta, "coin");
        ts.add(',', ta.findRegion("coinComma"));
        ts.add('/', ta.findRegion("coinSlash"));
        TexStringActor coins = new TexStringActor(ts);
        Helper.add(ui, coins, x + (-16 * scale), y + (-2 * scale));
        coins.setAnchor(1f, 0.5f);
        bg.setScale(scale);
        coins.setScale(scale);
        icon.setScale(scale);
        return coins;
    }

    /**
     * Left-anchored variant: the background starts at x and is W wide, the head icon sits at (x,
     * y), and the number is right-aligned (W-16)*scale to the right of x.
     */
    public static TexStringActor addEnemyValue(Group ui, TextureAtlas ta, float x, float y, float W, float scale) {
        XpatchActor bg = new XpatchActor(Xpatch.create(ta.findRegion("coinValueBg"), 17, 17));
        bg.setWidth(W);
        bg.setAnchorX(0f);
        Helper.add(ui, bg, x, y);
        ScalableAnchorActor coinIcon = UI.makeSprite(ta, "headIcon");
        Helper.add(ui, coinIcon, x, y);
        TextureString ts = new TextureString();
        ts.addDigits(ta, "coin");
        ts.add(',', ta.findRegion("coinComma"));
        ts.add('/', ta.findRegion("coinSlash"));
        TexStringActor coins = new TexStringActor(ts);
        Helper.add(ui, coins, x + ((W - 16) * scale), y + (-2 * scale));
        coins.setAnchorX(1f);
        bg.setScale(scale);
        coins.setScale(scale);
        return coins;
    }

    /**
     * Like addEnemyValue, but the returned actor is preset to "/subTarget". A second string actor,
     * sharing the same glyph set, is placed with its right anchor at the left edge of that text,
     * as computed from the returned actor's current width and scale.
     */
    public static TexStringActor addSubScores(Group ui, TextureAtlas ta, float x, float y, float W, float scale, int subTarget) {
        XpatchActor bg = new XpatchActor(Xpatch.create(ta.findRegion("coinValueBg"), 17, 17));
        bg.setWidth(W);
        bg.setAnchorX(0f);
        Helper.add(ui, bg, x, y);
        ScalableAnchorActor coinIcon = UI.makeSprite(ta, "headIcon");
        Helper.add(ui, coinIcon, x, y);
        TextureString ts = new TextureString();
        ts.addDigits(ta, "coin");
        ts.add(',', ta.findRegion("coinComma"));
        ts.add('/', ta.findRegion("coinSlash"));
        TexStringActor coins = new TexStringActor(ts);
        coins.setString("/" + subTarget);
        Helper.add(ui, coins, x + ((W - 16) * scale), y + (-2 * scale));
        coins.setAnchorX(1f);
        bg.setScale(scale);
        coins.setScale(scale);
        TexStringActor subValue = new TexStringActor(ts);
        subValue.setScale(scale);
        Helper.add(ui, subValue, coins.getX() - coins.getWidth() * coins.getScaleX(), coins.getY());
        subValue.setAnchorX(1f);
        return coins;
    }

    /**
     * Same left-anchored layout as addEnemyValue with a caller-chosen icon region.
     */
    public static TexStringActor addInfo(Group ui, TextureAtlas ta, String icon, float x, float y, float W, float scale) {
        XpatchActor bg = new XpatchActor(Xpatch.create(ta.findRegion("coinValueBg"), 17, 17));
        bg.setWidth(W);
        bg.setAnchorX(0f);
        Helper.add(ui, bg, x, y);
        ScalableAnchorActor coinIcon = UI.makeSprite(ta, icon);
        Helper.add(ui, coinIcon, x, y);
        TextureString ts = new TextureString();
        ts.addDigits(ta, "coin");
        ts.add(',', ta.findRegion("coinComma"));
        ts.add('/', ta.findRegion("coinSlash"));
        TexStringActor coins = new TexStringActor(ts);
        Helper.add(ui, coins, x + ((W - 16) * scale), y + (-2 * scale));
        coins.setAnchorX(1f);
        bg.setScale(scale);
        coins.setScale(scale);
        return coins;
    }


    public static void play(int soundID) {
        PlatformDC.get().getPlayer().play(soundID);
    }

    /**
     * Builds a skeleton component without an actor or an animation. Unlike playAnimation, it does
     * not fetch the atlas first.
     */
    public static SkeletonComponent buildSkeletonComponent(SpineData data) {
        PlatformDC dc = PlatformDC.get();
        SkeletonData skeletonData = dc.getSkeletonData(data, false);
        SkeletonComponent skeletonComponent = Objects.skeletonDataToComponent(skeletonData);
        skeletonComponent.setPolygonSpriteBatch(PlatformDC.get().getPolygonSpriteBatch());
        return skeletonComponent;
    }

    /**
     * Resolves spine_key through the CSV Spine table, then builds the component as the SpineData
     * overload does.
     */
    public static SkeletonComponent buildSkeletonComponent(String spine_key) {
        PlatformDC dc = PlatformDC.get();
        SpineData data = dc.csv().getSpineData(spine_key);
        return buildSkeletonComponent(data);
    }

    /**
     * Sends one float on the given channel. It is a no-op when no StickScreen is current.
     */
    public static void trySendF(float value, int channel) {
        StickScreen ss = StickScreen.tryGet();
        if (ss != null) {
            MessageChannels.Message msg = ss.getShareMessage();
            msg.f = value;
            ss.getHub().sendMessage(msg, channel);
        }
    }

    /**
     * Sends health as a fraction of the maximum, e.g. 30 of 120 gives 0.25. A max of 0 gives NaN
     * or Infinity under float division.
     */
    public static void trySendHpUpdate(Health hp) {
        float v = hp.getHp();
        float pct = v / hp.getMax();
        trySendF(pct, MessageChannels.UPDATE_HP_f);
    }

    /**
     * Reads "scale" as a percentage (default 100, so 1.0; 150 gives 1.5) and applies it to the
     * actor and the hit box. If the actor has no hit component, one is created and attached. The
     * hit box is always recomputed from the unscaled CharacterData values, so calling this again
     * does not compound the scale.
     */
    public static void setCharacterScales(CharacterBehavior ai, DataSource data) {
        ComponentActor actor = ai.getActor();
        int scale = data.getInt("scale", 100);
        float s = scale / 100f;
        actor.setScale(s);
        CharacterData c = ai.getCharacterData();
        HitBoxComponent hit = (HitBoxComponent) actor.getComponent(Subsystem.HIT);
        if (hit == null) {
            hit = Objects.getComponent(HitBoxComponent.class);
            actor.addComponent(hit);
        }
        hit.offX = c.hit_x * s;
        hit.offY = c.hit_y * s;
        hit.width = c.hit_width * s;
        hit.height = c.hit_height * s;
    }

    /**
     * Same as setCharacterScales, but it takes the scale directly as a factor instead of a
     * percentage.
     */
    public static void setSpineActorScale(ComponentActor actor, CharacterData c, float scale) {
        actor.setScale(scale);
        HitBoxComponent hit = (HitBoxComponent) actor.getComponent(Subsystem.HIT);
        if (hit == null) {
            hit = Objects.getComponent(HitBoxComponent.class);
            actor.addComponent(hit);
        }
        hit.offX = c.hit_x * scale;
        hit.offY = c.hit_y * scale;
        hit.width = c.hit_width * scale;
        hit.height = c.hit_height * scale;
    }

    /**
     * The actor and its bullet box are scaled together so the box stays matched to the drawn size.
     */
    public static void setBulletScale(ComponentActor actor, BulletBox bb, float scale) {
        actor.setScale(scale);
        bb.setScale(scale);
    }

    /**
     * Prints every asset name known to the asset manager, except .ogg files, with its load state.
     */
    public static void debugResource() {
        AssetManager am = Utils.getAssetManager();
        Array<String> names = am.getAssetNames();
        System.out.println("debug resource:");
        for (String s : names) {
            if (!s.endsWith(".ogg")) {
                System.out.printf("\tname = '%s' isLoaded = %b\n", s, am.isLoaded(s));
            }
        }
        System.out.println("############ end");
    }
}
