/*
 * A two-tab shop screen: one tab sells coin packs through platform purchases, the other sells six
 * items paid for with in-game coins. setup loads the atlases, stacks a mask, the sliding group and
 * the front layer on the stage, builds both tabs, shows one of them and plays a timed drop-in
 * intro. Every button reports to one clicker with an integer tag, and onclick turns the tag range
 * into a handler. Coin purchases finish later through the static onSuccess, which writes to
 * settings and, if the shop is the current screen, moves destCoinValue. Each frame update eases
 * the coin label toward that value. The guide methods draw cloned actors on a GuideLayer to walk
 * the player through one item purchase and then out of the shop.
 */
package com.misalix.stickboy.newworld.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.SnapshotArray;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.SkeletonData;
import com.misalix.common.BaseGame;
import com.misalix.common.BaseScreen;
import com.misalix.common.InputUtils;
import com.misalix.common.TextureString;
import com.misalix.common.Utils;
import com.misalix.common.actor.AnchorActor;
import com.misalix.common.actor.LayerGroup;
import com.misalix.common.actor.ScalableAnchorActor;
import com.misalix.common.actor.TexStringActor;
import com.misalix.common.ui.button.MyBaseButton;
import com.misalix.common.ui.button.MyScaleButton;
import com.misalix.common.ui.button.MySimpleButton;
import com.misalix.components.ComponentActor;
import com.misalix.components.SkeletonComponent;
import com.misalix.entry.Assets;
import com.misalix.entry.MainMenuScreen;
import com.misalix.platform.FlurryMessage;
import com.misalix.platform.PlatformDC;
import com.misalix.platform.PlatformUtils;
import com.misalix.platform.Settings;
import com.misalix.stickboy.Helper;
import com.misalix.stickboy.data.Objects;
import com.misalix.stickboy.newworld.Const;
import com.misalix.stickboy.newworld.EffectUtils;
import com.misalix.stickboy.newworld.S;
import com.misalix.stickboy.newworld.SpineData;

import java.util.HashMap;
import java.util.Map;

public class ShopScreen extends com.misalix.common.ShopScreen {

    private static final float scale_factor = 1.1f;

    /**
     * These two tags are both click tags and the keys of the tabs map, so show_tab can look up a
     * tab straight from the tag of its header button.
     */
    private static final int TAG_TAB_COIN = 1;
    private static final int TAG_TAB_ITEM = 2;

    private static final int TAG_BACK = 3;

    /**
     * Tags come in blocks: buy 100..105, item buy 150..155, info 200..205. Handlers subtract the
     * block base to get a slot index 0..5; for example tag 153 is item slot 3.
     */
    private static final int TAG_BUY_0 = 100;
    private static final int TAG_BUY_1 = 101;
    private static final int TAG_BUY_2 = 102;
    private static final int TAG_BUY_3 = 103;
    private static final int TAG_BUY_4 = 104;
    private static final int TAG_BUY_5 = 105;

    private static final int TAG_BUY_BUF_0 = 150;
    private static final int TAG_BUY_BUF_1 = 151;
    private static final int TAG_BUY_BUF_2 = 152;
    private static final int TAG_BUY_BUF_3 = 153;
    private static final int TAG_BUY_BUF_4 = 154;
    private static final int TAG_BUY_BUF_5 = 155;

    private static final int TAG_INFO_0 = 200;
    private static final int TAG_INFO_1 = 201;
    private static final int TAG_INFO_2 = 202;
    private static final int TAG_INFO_3 = 203;
    private static final int TAG_INFO_4 = 204;
    private static final int TAG_INFO_5 = 205;

    /**
     * Indices 0..5 are the coin packs and line up with goods_number. Indices 6 and 7 are passed to
     * LimitSale by onSuccess as 0 and 1.
     */
    public static final String GOODS_ID[] = {
            "goods_coin_1_99", "goods_coin_4_99", "goods_coin_9_99",
            "goods_coin_19_99", "goods_coin_49_99", "goods_coin_99_99",
            "goods_sale_a_4_99", "goods_sale_b_4_99"
    };
    /**
     * Coins credited per pack index; for example, pack 2 adds 30000.
     */
    private static final int[] goods_number = {
            5000, 13000, 30000,
            65000, 170000, 350000
    };
    /**
     * Maps display slot to item id. Slot 1 shows id 2 and slot 2 shows id 1. The table is a
     * permutation, so bufIdToIndex can invert it.
     */
    private static final int[] buf_idx_to_id = {
            0, 2, 1,
            4, 3, 5
    };

    /**
     * Column and row spacing of the 3x2 grids; the top row sits dy_ above the bottom row's base y.
     */
    private static final float dx_ = 230;
    private static final float dy_ = 167;

    private static final float y_tab = 401;
    private static final float y_low_icon_coin_ = 118;
    private static final float y_low_btn_ = 55;
    private static final float y_low_icon_buf_ = 130;

    private static final float goods_number_y_low = 90;
    private static final float goods_number_off_x = 0;

    private static final float item_price_y_low = y_low_btn_;
    private static final float item_price_off_x = 13;

    /**
     * Evaluates to 88, the base y of the item count badges on the bottom row.
     */
    private static final float buf_num_y_low = y_low_icon_buf_ - 42;
    private static final float buf_num_off_x = 48;

    private static final float info_off_x = 81;
    /**
     * Evaluates to 168, so the info buttons sit above the item icons.
     */
    private static final float y_low_info = y_low_icon_buf_ + 38;

    private static final String bg_shop = "bgShop.atlas";

    private static final String info_atlas = "infos.atlas";

    /**
     * Prices are indexed by display slot, not by item id; for example, slot 1 (item id 2) costs
     * 360 coins.
     */
    private static final short item_price[] = {
            400, 360, 300, 300, 240, 200
    };

    MyBaseButton.Clicker clicker = new MyBaseButton.Clicker() {
        @Override
        public void click(MyBaseButton button, int tag) {
            ShopScreen.this.onclick(button, tag);
        }
    };

    /**
     * Tags outside the listed cases fall through the switch and do nothing.
     */
    void onclick(MyBaseButton button, int tag) {
        switch (tag) {
            case TAG_BACK:
                on_back();
                break;

            case TAG_BUY_0:
            case TAG_BUY_1:
            case TAG_BUY_2:
            case TAG_BUY_3:
            case TAG_BUY_4:
            case TAG_BUY_5:
                on_buy(tag);
                break;

            case TAG_BUY_BUF_0:
            case TAG_BUY_BUF_1:
            case TAG_BUY_BUF_2:
            case TAG_BUY_BUF_3:
            case TAG_BUY_BUF_4:
            case TAG_BUY_BUF_5:
                on_buy_item(tag);
                break;

            case TAG_INFO_0:
            case TAG_INFO_1:
            case TAG_INFO_2:
            case TAG_INFO_3:
            case TAG_INFO_4:
            case TAG_INFO_5:
                on_show_info(tag);
                break;

            case TAG_TAB_COIN:
            case TAG_TAB_ITEM:
                show_tab(tag);
                break;
        }
    }

    @Override
    public void show() {
        super.show();

        PlatformUtils.closeFeatureView();
        PlatformDC.get().getPlayer().playBGM(Assets.B_MENU);
    }

    /**
     * Only starts a platform purchase for pack tag-100, so tag 103 buys pack 3. Coins are not
     * added here; they are credited when onSuccess is called.
     */
    void on_buy(int tag) {
        int idx = (tag - TAG_BUY_0);
        PlatformUtils.buyGoods(idx);

        FlurryMessage fm = FlurryMessage.charge("charge_click", GOODS_ID[idx]);
        PlatformUtils.flurry(fm);
    }

    /**
     * The column comes from idx % 3: column 0 gives 400-230=170, column 1 gives 400, column 2
     * gives 630.
     */
    static float xAt(int idx) {
        float x = 400;
        x += (idx % 3 - 1) * dx_;
        return x;
    }

    /**
     * Slots 0..2 (idx / 3 == 0) are on the upper row at y 297; every other slot is at y 130.
     */
    static float yAt(int idx) {
        return idx / 3 == 0 ? 297 : 130;
    }

    /**
     * Sends the player to the coin tab so they can top up.
     */
    private void handle_not_enough_money(int idx) {
        S.play(Assets.S_BUTTONDISABLE);
        show_tab(TAG_TAB_COIN);
    }

    /**
     * The price check uses the slot, while the stock change uses the mapped id. The comparison is
     * strict, so a balance equal to the price is enough.
     */
    private void on_buy_item(int tag) {
        // 150..155 stands for item idx 0..5
        int idx = tag - TAG_BUY_BUF_0;
        System.out.println("buy buf idx = " + idx);
        int id = buf_idx_to_id[idx];
        int price = getItemPrice(idx);
        if(price > settings.getCoin()) {
            // handle not enough money
            handle_not_enough_money(idx);
        } else {
            S.play(Assets.S_NEWINCOME);
            buy_item(idx, id, price);

            String name = Const.buf_id_to_name(id);
            FlurryMessage fm = FlurryMessage.make("ITEM", "item_buy", name);
            PlatformUtils.flurry(fm);
        }
    }

    /**
     * Coins are deducted before the item is added, and both changes are written together.
     * settings.flush runs only when setGuideShopping returns false, so that flag decides whether
     * this method flushes.
     */
    private void buy_item(int idx, int id, int price) {
        // decCoins
        settings.addCoin(-price);
        // addBuf
        int n = settings.addBuf(id, 1);
        boolean flush = settings.setGuideShopping();
        if(!flush) {
            settings.flush();
        }
        // update UI
        updateBufNumber(idx, n);
        // Only sets the target; update animates the label toward it over the following frames.
        updateCoinNumber(settings.getCoin());
    }

    /**
     * Indices below 6 are coin packs and 6..7 are limited sales. An index at or past
     * GOODS_ID.length grants nothing, but the sound call still runs.
     */
    public static void onSuccess(int idx) {
        if(idx < 6) {
            onSuccess_coin(idx);
        } else {
            if(idx < GOODS_ID.length) {
                LimitSale.onSuccess(idx - 6);
            }
        }

        S.play(Assets.S_COINS);
    }

    /**
     * Any pack except index 0 also switches on ad-free. forceCloseAd is called only when ad-free
     * was not already set, and one flush then stores both the coins and the flag.
     */
    public static void onSuccess_coin(int idx) {
        // add coins to settings
        // update UI immediately

        Settings settings = PlatformDC.get().getSettings();
        settings.addCoin(getGoodsNumber(idx));
        if(idx > 0) {
            if(!settings.isAdFree()) {
                PlatformUtils.forceCloseAd();
            }
            settings.adFree();
        }
        settings.flush();

        FlurryMessage fm = FlurryMessage.make("CHARGE", "charge_success", GOODS_ID[idx]);
        PlatformUtils.flurry(fm);

        // The label is refreshed only if a ShopScreen is showing. Otherwise the stored balance is
        // read by addFront the next time a shop is set up.
        BaseScreen screen = Utils.getBaseGame().getBaseScreen();
        if(screen instanceof ShopScreen) {
            ShopScreen shop = (ShopScreen) screen;
            long n = shop.settings.getCoin();
            shop.updateCoinNumber(n);
        }
    }

    /**
     * Adds the effect to the current screen's stage at (400, 210); it does nothing when there is
     * no screen or the spine data is not found.
     */
    static void showBuySuccessAnimation() {
        BaseScreen screen = Utils.getBaseGame().getBaseScreen();
        if(screen != null) {
            SpineData spineData = PlatformDC.get().csv().getSpineData("Ejinbi");
            if(spineData != null) {
                ComponentActor ca = EffectUtils.play(spineData, "animation3");
                screen.getStage().addActor(ca);
                ca.setPosition(400, 210);
            }
        }
    }

    public static int getGoodsNumber(int idx) {
        return goods_number[idx];
    }

    private static int getItemPrice(int idx) {
        return item_price[idx];
    }

    private void updateBufNumber(int idx, int n) {
        TexStringActor numActor = buf_num[idx];
        numActor.setString("" + n);
    }

    private void updateCoinNumber(long n) {
        destCoinValue = n;
    }

    /**
     * Linear search over the slot table; returns -1 for an id that no slot shows.
     */
    public static int bufIdToIndex(int buf_id) {
        for (int i = 0; i < buf_idx_to_id.length; i++) {
            if (buf_idx_to_id[i] == buf_id)
                return i;
        }
        return -1;
    }

    void on_show_info(int tag) {
        int idx = tag - TAG_INFO_0;
        System.out.println("show info " + idx);

        toggle_info(tag - TAG_INFO_0);
    }

    /**
     * Goes back to the screen that opened the shop, or to a new main menu when there is none.
     * postHandler runs after the screen switch.
     */
    void on_back() {
        BaseScreen bs = getOldScreen();
        if (bs == null) {
            MainMenuScreen mm = new MainMenuScreen(game);
            game.setScreen(mm);
            mm.showAnimation(false);
        } else {
            game.setScreen(bs);
        }

        if (postHandler != null)
            postHandler.run();
    }

    public Runnable getPostHandler() {
        return postHandler;
    }

    public void setPostHandler(Runnable postHandler) {
        this.postHandler = postHandler;
    }

    /**
     * atlases[0] is the shop background atlas and atlases[1] is shop.atlas. findRegion searches
     * them through Utils, and the item counts and coin label take their digits from atlases[1].
     */
    TextureAtlas atlases[];

    TextureRegion findRegion(String name) {
        return Utils.findRegion(name, atlases);
    }

    /**
     * Returns a region one pixel row shorter, dropping the last row of the source; a null region
     * passes through as null.
     */
    static TextureRegion crop(TextureRegion region) {
        return region == null ? null : new TextureRegion(region, 0, 0, region.getRegionWidth(), region.getRegionHeight() - 1);
    }

    static void cropTitle(ScalableAnchorActor a) {
        TextureRegion region = crop(a.getTextureRegion());
        a.setTextureRegion(region);
    }

    ScalableAnchorActor makeSprite(String name) {
        return new ScalableAnchorActor(findRegion(name));
    }

    static class Tab extends LayerGroup {
    }

    MyBaseButton back;
    /**
     * front holds the back button and the coin label during the intro; moveActors later moves them
     * into group. infoG is the full-screen info popup.
     */
    final Group front = new Group();
    final Group group = new Group();
    final Group infoG = new Group();

    TextureRegion maskRegion;
    ScalableAnchorActor maskLayer;
    ScalableAnchorActor frameBg;
    Runnable postHandler;

    /**
     * Both tabs are built once in initTabs and swapped in and out of group by show_tab.
     */
    Map<Integer, Tab> tabs = new HashMap<Integer, Tab>();

    /**
     * These per-slot references let toggle_info raise an item above the mask and let the guide
     * clone it.
     */
    ScalableAnchorActor[] icons = new ScalableAnchorActor[6];

    ScalableAnchorActor[] valueBgs = new ScalableAnchorActor[6];
    MyBaseButton[] infos = new MyBaseButton[6];

    TexStringActor[] buf_num = new TexStringActor[6];

    TexStringActor coinValue;

    public ShopScreen(BaseGame game) {
        super(game);
    }

    /**
     * ia and b are scratch arrays shared with initItemTab, and their contents are overwritten. The
     * title sprite goes into the tab, but its clickable area goes into group, so both tab headers
     * stay clickable whichever tab is shown.
     */
    Tab initCoinTab(AnchorActor[] ia, MyScaleButton[] b) {
        int idx;
        float c0 = 400;

        Group root = group;

        Tab coin = new Tab();

        ScalableAnchorActor title = makeSprite("titleCoin");
        cropTitle(title);
        Helper.add(coin, title, 153, y_tab);
        // clickable area
        MyBaseButton tab = new MySimpleButton(null);
        tab.setClicker(clicker, TAG_TAB_COIN).setSoundID(Assets.S_BUTTON);
        tab.setSize(title.getWidth(), title.getHeight());
        Helper.add(root, tab, 153, y_tab);

        for (idx = 0; idx < 6; idx++) {
            ia[idx] = makeSprite("iconCoin" + idx);
        }
        // Each row is centered on c0 with dx_ between items, so the three columns sit at 170, 400
        // and 630.
        Helper.addRowCenter(coin, c0, dx_, y_low_icon_coin_ + dy_, ia[0], ia[1], ia[2]);
        Helper.addRowCenter(coin, c0, dx_, y_low_icon_coin_, ia[3], ia[4], ia[5]);

        for (idx = 0; idx < 6; idx++) {
            b[idx] = new MyScaleButton(findRegion("btnBuyCoin" + idx));
            b[idx].setClicker(clicker, idx + TAG_BUY_0).setSoundID(Assets.S_BUTTON);
            b[idx].setScaleFactor(scale_factor);
        }
        Helper.addRowCenter(coin, c0, dx_, y_low_btn_ + dy_, b[0], b[1], b[2]);
        Helper.addRowCenter(coin, c0, dx_, y_low_btn_, b[3], b[4], b[5]);

        for (idx = 0; idx < 6; idx++) {
            ia[idx] = makeSprite("coinV" + idx);
        }
        Helper.addRowCenter(coin, goods_number_off_x + c0, dx_, goods_number_y_low + dy_, ia[0], ia[1], ia[2]);
        Helper.addRowCenter(coin, goods_number_off_x + c0, dx_, goods_number_y_low, ia[3], ia[4], ia[5]);

        // ad free
        TextureRegion ad = findRegion("adfreeLabel");
        // Slot 0 gets no ad-free label. Passing null in its place keeps the other two top-row
        // labels in their columns.
        for (idx = 1; idx < 6; idx++) { // no ad free on smallest goods
            ia[idx] = new ScalableAnchorActor(ad);
        }
        ia[0] = null;
        Helper.addRowCenter(coin, goods_number_off_x + 66 + c0, dx_, goods_number_y_low + dy_ + 65, null, ia[1], ia[2]);
        Helper.addRowCenter(coin, goods_number_off_x + 66 + c0, dx_, goods_number_y_low + 65, ia[3], ia[4], ia[5]);

        return coin;
    }

    /**
     * Same layout as the coin tab, with slot order taken from buf_idx_to_id. Icons, badges and
     * counts are not touchable, so they never catch touches.
     */
    Tab initItemTab(AnchorActor[] ia, MyScaleButton[] b) {
        int idx;
        float c0 = 400;

        Group root = group;

        Tab item = new Tab();

        ScalableAnchorActor title = makeSprite("titleItem");
        cropTitle(title);
        Helper.add(item, title, 264, y_tab);
        // clickable area
        MyBaseButton tab = new MySimpleButton(null);
        tab.setClicker(clicker, TAG_TAB_ITEM).setSoundID(Assets.S_BUTTON);
        tab.setSize(title.getWidth(), title.getHeight());
        Helper.add(root, tab, 264, y_tab);

        for (idx = 0; idx < 6; idx++) {
            String name = Const.buf_id_to_name(buf_idx_to_id[idx]);
            icons[idx] = makeSprite("icon" + name);
            ia[idx] = icons[idx];
            ia[idx].setTouchable(Touchable.disabled);
        }
        Helper.addRowCenter(item, c0, dx_, y_low_icon_buf_ + dy_, ia[0], ia[1], ia[2]);
        Helper.addRowCenter(item, c0, dx_, y_low_icon_buf_, ia[3], ia[4], ia[5]);

        for (idx = 0; idx < 6; idx++) {
            String name = Const.buf_id_to_name(buf_idx_to_id[idx]);
            b[idx] = new MyScaleButton(findRegion("btnBuy" + name));
            b[idx].setClicker(clicker, idx + TAG_BUY_BUF_0);
            b[idx].setScaleFactor(scale_factor);
            // guideStep0_2 finds the button by this name.
            b[idx].setName("buyBtn" + idx);
        }
        Helper.addRowCenter(item, c0, dx_, y_low_btn_ + dy_, b[0], b[1], b[2]);
        Helper.addRowCenter(item, c0, dx_, y_low_btn_, b[3], b[4], b[5]);

        for (idx = 0; idx < 6; idx++) {
            b[idx] = new MyScaleButton(findRegion("info"));
            infos[idx] = b[idx];
            b[idx].setClicker(clicker, idx + TAG_INFO_0).setSoundID(Assets.S_BUTTON);
            b[idx].setScaleFactor(1.05f);
        }
        Helper.addRowCenter(item, info_off_x + c0, dx_, y_low_info + dy_, b[0], b[1], b[2]);
        Helper.addRowCenter(item, info_off_x + c0, dx_, y_low_info, b[3], b[4], b[5]);

        TextureRegion valueBg = findRegion("bufValueBg");
        for (idx = 0; idx < 6; idx++) {
            valueBgs[idx] = new ScalableAnchorActor(valueBg);
            ia[idx] = valueBgs[idx];
            ia[idx].setTouchable(Touchable.disabled);
        }
        Helper.addRowCenter(item, c0 + buf_num_off_x, dx_, buf_num_y_low + dy_, ia[0], ia[1], ia[2]);
        Helper.addRowCenter(item, c0 + buf_num_off_x, dx_, buf_num_y_low, ia[3], ia[4], ia[5]);

        TextureString ts = new TextureString();
        ts.addDigits(atlases[1], "b");

        for (idx = 0; idx < 6; idx++) {
            int id = buf_idx_to_id[idx];
            // Counts start from the stored totals for each mapped id; after that, buy_item keeps
            // them current.
            int num = settings.getBufNumber(id);
            buf_num[idx] = new TexStringActor(ts, "" + num);
            buf_num[idx].setScale(0.95f);
            buf_num[idx].setTouchable(Touchable.disabled);
        }
        Helper.addRowCenter(item, c0 + buf_num_off_x, dx_, buf_num_y_low + dy_, buf_num[0], buf_num[1], buf_num[2]);
        Helper.addRowCenter(item, c0 + buf_num_off_x, dx_, buf_num_y_low, buf_num[3], buf_num[4], buf_num[5]);

        return item;
    }

    /**
     * Builds the coin tab first, then the item tab, reusing the same two scratch arrays.
     */
    void initTabs() {
        AnchorActor[] ia = new AnchorActor[6];
        MyScaleButton[] b = new MyScaleButton[6];

        Tab coin = initCoinTab(ia, b);
        tabs.put(TAG_TAB_COIN, coin);

        Tab item = initItemTab(ia, b);
        tabs.put(TAG_TAB_ITEM, item);
    }

    // usage: current = tabs.get(INDEX) & group.addActor(current)
    private void show_tab(int tag) {
        Tab t = tabs.get(tag);
        if (current != t && t != null) {
            if (current != null) {
                current.remove();
                // FIXME dispose tab?
            }
            current = t;
            group.addActor(t);
        }
    }

    Tab current;

    /**
     * Setting oldCoinValue equal to destCoinValue keeps update from animating the opening balance.
     */
    private void addFront() {
        MyScaleButton back = new MyScaleButton(findRegion("btnBack"));
        this.back = back;
        back.setClicker(clicker, TAG_BACK).setSoundID(Assets.S_BUTTON);
        back.setScaleFactor(scale_factor);
        back.setPosition(50, 440);
        front.addActor(back);

        oldCoinValue = destCoinValue = settings.getCoin();
        currentCoinValue = oldCoinValue;
        coinValue = Helper.addCoinValue(front, atlases[1], 785, 440);
        coinValue.setString(Helper.formatNumberThousandSeparator(destCoinValue));
    }

    Settings settings = PlatformDC.get().getSettings();
    /**
     * destCoinValue is the target balance, oldCoinValue the whole number on the label, and
     * currentCoinValue the fractional value the easing works on.
     */
    long destCoinValue;
    long oldCoinValue;
    double currentCoinValue;

    /**
     * An 800x480 quad tinted black (each 0.8f * 0 is 0) at 65% alpha, anchored at the bottom-left
     * corner.
     */
    ScalableAnchorActor makeMask() {
        ScalableAnchorActor m = new ScalableAnchorActor(maskRegion);
        m.setSize(800, 480);
        m.setAnchor(0, 0);
        m.setColor(0.8f * 0, 0.8f * 0, 0.8f * 0, 0.65f);
        return m;
    }

    void initAtlas() {
        atlases = new TextureAtlas[2];
        atlases[0] = Utils.load_get(bg_shop);
        atlases[1] = Utils.load_get("shop.atlas");
    }

    /**
     * Must run after construction and before the screen is drawn, because the layers, tabs and
     * labels used by render and the handlers are created here. The atlases load first since every
     * findRegion depends on them. The mask uses a 1x1 texel at (1,1) of maskPlane stretched over
     * the screen. One mask goes on the stage now; maskLayer is kept for toggle_info.
     */
    public ShopScreen setup(boolean show_coin) {
        initAtlas();

        TextureRegion region = findRegion("maskPlane");
        maskRegion = new TextureRegion(region, 1, 1, 1, 1);

        maskLayer = makeMask();
        maskLayer.setTouchable(Touchable.enabled);

        stage.addActor(makeMask());

        stage.addActor(group);
        stage.addActor(front);

        ScalableAnchorActor bg = new ScalableAnchorActor(findRegion("shopBg"));
        bg.setAnchor(0, 0);
        bg.setPosition(22, 1);
        frameBg = bg;
        group.addActor(bg);

        initTabs();

        addFront();

        show_tab(show_coin ? TAG_TAB_COIN : TAG_TAB_ITEM);
        // move in animation
        group.setY(480);
        group.setTouchable(Touchable.disabled);
        group.addAction(Actions.sequence(
                Actions.moveTo(0, 0, 0.8f, Interpolation.bounceOut),
                Actions.touchable(Touchable.enabled)
        ));

        // Each delayed Action returns true, so its body runs once: sound at 0.15 s, title at 0.3
        // s, and at 0.8 s, when the drop ends, moveActors.
        group.addAction(Actions.delay(0.3f, new Action() {
            @Override
            public boolean act(float delta) {
                ShopScreen.this.addShopTitle();
                return true;
            }
        }));

        group.addAction(Actions.delay(0.8f, new Action() {
            @Override
            public boolean act(float delta) {
                ShopScreen.this.moveActors();
                return true;
            }
        }));

        infoG.setTouchable(Touchable.enabled);
        infoG.setSize(800, 480);

        group.addAction(Actions.delay(0.15f, new Action() {
            @Override
            public boolean act(float delta) {
                S.play(Assets.S_SHOP);
                return true;
            }
        }));

        return this;
    }

    /**
     * The children are copied first because addActorAfter takes each actor out of front, which
     * changes the array being read. Inserting in reverse right after frameBg keeps their order;
     * for example [back, coin] becomes bg, back, coin. Since the tab was appended earlier, these
     * actors land between the background and the tab.
     */
    void moveActors() {
        SnapshotArray<Actor> arr = front.getChildren();
        Array<Actor> aa = new Array<Actor>(arr.size);
        Group root = stage.getRoot();
        for (int i = 0; i < arr.size; i++) {
            aa.add(arr.get(i));
        }
        for (int i = aa.size - 1; i >= 0; i--) {
            // move each actor from front into group, right after the frame background
            Actor a = aa.get(i);
            group.addActorAfter(frameBg, a);
        }
        front.clear();
    }

    /**
     * The spine title starts in front at (410, 480) and plays once. When it completes, the
     * listener removes itself, moves the actor into group just after frameBg, then calls onStable.
     */
    void addShopTitle() {
        ComponentActor actor = Objects.getCA();
        SpineData spineData = PlatformDC.get().csv().getSpineData("ShopPaizi");
        SkeletonData skeletonData = PlatformDC.get().getSkeletonData(spineData, true);
        SkeletonComponent skeletonComponent = Objects.skeletonDataToComponent(skeletonData);
        skeletonComponent.setPolygonSpriteBatch(PlatformDC.get().getPolygonSpriteBatch());
        actor.addComponent(skeletonComponent);
        final AnimationState state = skeletonComponent.getAnimationState();
        AnimationState.AnimationStateListener listener = new AnimationState.AnimationStateAdapter() {
            @Override
            public void complete(int trackIndex, int loopCount) {
                state.removeListener(this);
                ShopScreen.this.group.addActorAfter(ShopScreen.this.frameBg, actor);
                ShopScreen.this.onStable();
            }
        };

        skeletonComponent.getAnimationState().setAnimation(0, spineData.s("animation"), false);
        skeletonComponent.getAnimationState().addListener(listener);
        front.addActor(actor);
        actor.setPosition(410, 480);
    }

    // callback
    void onStable() {

    }

    /**
     * Each frame moves the shown value 10% of the way to the target. For example, 1000 toward 6000
     * gives 1500, then 1950, and so on. Once a step changes the value by 2 or less, it snaps to
     * the target. The step counts frames, not dt.
     */
    void update(float dt) {
        if(oldCoinValue != destCoinValue) {
            long old = oldCoinValue;
            currentCoinValue = currentCoinValue * 0.9f + destCoinValue * 0.1f;
            oldCoinValue = (long)currentCoinValue;
            if(Math.abs(old - oldCoinValue) <= 2) {
                oldCoinValue = destCoinValue;
            }
            coinValue.setString(Helper.formatNumberThousandSeparator(oldCoinValue));
        }
    }

    /**
     * The previous screen's stage is drawn under this one, so it shows through the translucent
     * mask. update runs after drawing, so a new label value appears on the next frame.
     */
    @Override
    public void render(float delta) {
        stage.act(delta);

        Gdx.gl.glClearColor(clearColor.r, clearColor.g, clearColor.b, clearColor.a);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        BaseScreen old = getOldScreen();
        if(old != null) {
            old.getStage().draw();
        }
        stage.draw();
        // draw text
        update(delta);

        if (InputUtils.isBackKeyOK()) {
            on_back();
        }
    }

    @Override
    public void dispose() {
        super.dispose();
        Utils.unload(info_atlas);
        Utils.unload(bg_shop);
    }

    /**
     * The popup's x depends only on the column: 450, 400 or 370 for columns 0, 1 and 2.
     */
    float infox(int idx) {
        float x = 0;
        switch (idx % 3) {
            case 0:
                x = 450;
                break;
            case 1:
                x = 400;
                break;
            case 2:
                x = 370;
                break;
        }
        return x;
    }

    /**
     * The popup's y is set per slot; slots 3 and 5 use 300-167 = 133, and an index outside 0..5
     * gives 0.
     */
    float infoy(int idx) {
        float y = 0;
        switch (idx) {
            case 0: case 2: y = 300; break;
            case 1: y = 140; break;
            case 3: case 5: y = 300 - 167; break;
            case 4: y = 250; break;
        }
        return y;
    }

    /**
     * infoG covers the screen and is touchable, so a tap anywhere fires its listener and removes
     * the popup and the mask. The mask goes into the item tab rather than the stage, covering only
     * the tab's contents. The chosen item's icon, badge and count are then raised above it.
     */
    void toggle_info(int idx) {
        TextureAtlas ta = Utils.load_get(info_atlas);

        infoG.clear();
        infoG.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                infoG.remove();
                maskLayer.remove();
                PlatformDC.get().getPlayer().play(Assets.S_BUTTON);
            }
        });
        float x = infox(idx);
        float y = infoy(idx);
        Helper.add(infoG, UI.makeSprite(ta, "info" + idx), x, y);

        Tab t = tabs.get(TAG_TAB_ITEM);
        t.addActor(maskLayer);
        stage.addActor(infoG);
        // bring the selected item's icon and count above the mask
        icons[idx].toFront();
        valueBgs[idx].toFront();
        buf_num[idx].toFront();
    }

    // 'guide' code
    void guide_click(MyBaseButton button, int tag) {
        switch (tag) {
            case 0: // buy
                guideStep1();
                break;
            case 1: // exit guide mode
                exitGuide();
                break;
        }
    }

    MyBaseButton.Clicker guide_clicker;

    /**
     * The layer and its clicker are created on first use and reused after that. prepare gets the
     * same 0.9 s that delays guideStep0_2, and guide_index records the slot for guideStep1.
     */
    void guideStep0(final int idx) {
        guide_index = idx;
        if(guideLayer == null) {
            guideLayer = new GuideLayer();
            guideLayer.setSize(800, 480);
        }
        if(guide_clicker == null) {
            guide_clicker = new MyBaseButton.Clicker() {
                @Override
                public void click(MyBaseButton button, int tag) {
                    ShopScreen.this.guide_click(button, tag);
                }
            };
        }
        stage.addActor(guideLayer);
        float dt = 0.9f;
        guideLayer.prepare(dt);
        guideLayer.addAction(Actions.delay(dt, new Action() {
            @Override
            public boolean act(float delta) {
                ShopScreen.this.guideStep0_2(idx);
                return true;
            }
        }));
    }

    /**
     * The clones sit on guideLayer above the real tab. The hint points at the original button's
     * position in its tab.
     */
    void guideStep0_2(int idx) {
        // clone an icon
        guideLayer.addActor(GuideLayer.cloneActor(icons[idx]));
        guideLayer.addActor(GuideLayer.cloneActor(valueBgs[idx]));
        guideLayer.addActor(GuideLayer.cloneActor(buf_num[idx]));
        // clone a button
        Tab itemTab = tabs.get(TAG_TAB_ITEM);
        Actor a = itemTab.findActor("buyBtn" + idx);
        MyBaseButton b = GuideLayer.cloneButton((MyScaleButton) a);
        b.setClicker(guide_clicker, 0);
        guideLayer.addActor(b);
        guideLayer.hintTapPoint(a.getX(), a.getY());
    }

    /**
     * Runs the real purchase for the guided slot, so the usual coin check and sounds apply. Then
     * it points the player at a cloned back button.
     */
    void guideStep1() {
        guideLayer.prepare();
        on_buy_item(TAG_BUY_BUF_0 + guide_index);
        MyBaseButton ex = GuideLayer.cloneButton(back);
        ex.setClicker(guide_clicker, 1);
        guideLayer.addActor(ex);
        guideLayer.hintTapPoint(back.getX(), back.getY());
    }

    /**
     * Does nothing when no guide layer exists. Otherwise it tears the layer down and leaves the
     * shop through on_back.
     */
    void exitGuide() {
        if(guideLayer != null) {
            guideLayer.clear();
            guideLayer.remove();
            guideLayer.dispose();
            guideLayer = null;
            on_back();
        }
    }

    GuideLayer guideLayer;
    int guide_index;
}
