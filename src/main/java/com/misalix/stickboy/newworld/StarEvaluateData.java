/*
 * Collects one run's statistics (uses per buf slot, combo and multi-kill histograms, total damage,
 * completion, revive and time) through updateValue events, and scores them with a list of
 * CalculateStar rules. build turns a code such as "I_3_2" into one of the nested rule classes, and
 * each rule reads this object's fields or getComboX/getKillsX. calculateStars awards nothing until
 * SET_COMPLETE has arrived, then counts passing rules; getCompletePercent reports one rule's
 * progress from 0 to 1. init does not clear the rule list.
 */
package com.misalix.stickboy.newworld;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Array;
import com.misalix.common.actor.FontActor;
import com.misalix.platform.PlatformDC;
import com.misalix.stickboy.Helper;

/**
 * 维护评星资料和评星接口
 * 主要是维护资料
 */
public class StarEvaluateData {
    public static final String TAG = "starEvaluator";

    // 总共使用了 6 种buf
    int[] buf_use_count = new int[Const.BUF_NUM];
    // 下标 i 表示 (i + 2) 连击的次数
    Array<Integer> combo = new Array<Integer>(8);
    // 下标 i 表示 (i + 2) 连杀的次数
    Array<Integer> kills = new Array<Integer>(4);
    // 总共的伤害量
    int hurt_value;

    // 是否完成任务
    boolean complete;
    // 是否没有复活
    boolean no_revive;
    // 使用的时间
    float used_time;
    // 评星方法
    Array<CalculateStar> evaluators = new Array<CalculateStar>(3);

    // event type
    public static final int ADD_HURT        = 1;
    /**
     * updateValue casts the argument to Float for ADD_USED_TIME and to Integer for ADD_HURT,
     * RESET_HURT, USE_BUF, COMBO and KILLS; used_time is compared directly with LessTime limits,
     * which build expresses in seconds.
     */
    public static final int ADD_USED_TIME   = 2;
    public static final int RESET_HURT      = 3;
    public static final int SET_COMPLETE    = 4;
    public static final int USE_BUF         = 5; // para1 = buf id, see {@link Const}
    public static final int USE_REVIVE      = 6; // arg is ignored, marks that a revive was used
    public static final int COMBO           = 7; // i = combo count
    public static final int KILLS           = 8;// i = how many kills in a short time

    /**
     * Receives showCombo and showKills for every recorded run of 2 or more, so it must be assigned
     * before such COMBO or KILLS events arrive.
     */
    TextEffect textEffect;

    public StarEvaluateData() {
        init();
    }

    /**
     * Puts the statistics into the state of a fresh run: nothing used or counted, not complete, no
     * revive yet, zero time.
     */
    private void init() {

        for (int i = 0; i < buf_use_count.length; i++) {
            buf_use_count[i] = 0;
        }
        hurt_value = 0;

        complete = false;
        no_revive = true;
        used_time = 0;
        combo.clear();
        kills.clear();
    }

    public void addStarEvaluator(CalculateStar evaluator) {
        evaluators.add(evaluator);
    }

    /**
     * Replaces the whole rule list, whereas addStarEvaluator appends; list order fixes the index
     * used by getEvaluatorAt and getCompletePercent.
     */
    public void setStarEvaluator(CalculateStar ... evaluators) {
        this.evaluators.clear();
        this.evaluators.addAll(evaluators);
    }

    /**
     *
     * @param tag see const ADD_HURT ...
     * @param arg data for update, just single number
     */
    public void updateValue(int tag, Number arg) {
        // Each tag unboxes arg with a cast, so a Number of the wrong boxed type throws
        // ClassCastException. SET_COMPLETE and USE_REVIVE never read arg, and unknown tags are
        // ignored.
        switch (tag) {
            case ADD_HURT:
                hurt_value += ((Integer)arg).intValue();
                break;
            case ADD_USED_TIME:
                used_time += (Float)arg;
                break;
            case RESET_HURT:
                // Unlike ADD_HURT this overwrites the total: 40 accumulated, then RESET_HURT with
                // 0, leaves 0.
                hurt_value = (Integer)arg;
                break;
            case SET_COMPLETE:
                complete = true;
                break;
            case USE_BUF:
                // Buf ids are not array slots; Const maps the id to the slot that per-buf rules
                // and NoUseBuf's names also use.
                int idx = Const.buf_id_to_index((Integer)arg);
                buf_use_count[idx]++;
                break;
            case USE_REVIVE:
                no_revive = false;
                break;
            case COMBO:
                addCombo((Integer)arg);
                break;
            case KILLS:
                addKills((Integer)arg);
                break;
            default:
                break;
        }
    }

    public int getEvaluatorNumber() {
        return evaluators.size;
    }

    public CalculateStar getEvaluatorAt(int idx) {
        return evaluators.get(idx);
    }

    /**
     * 简单的把文字按规定位置显示出来
     */
    static void addPlainText(Group g, float centerX, float centerY, String text) {
        BitmapFont fnt = PlatformDC.get().tryGetBMF("font/font.fnt");
        FontActor actor = new FontActor(fnt, text);
        actor.setColor(0.46666667f, 0.29803923f, 0.13333334f, 1);
        actor.setAnchorX(0);
        actor.setScale(0.8f);
        Helper.add(g, actor, centerX - 150, centerY + 4);
    }

    private void addCombo(int x) {
        // Runs shorter than 2 are not recorded. Otherwise the list is padded with zeros up to slot
        // x-2 and that slot is incremented: a first combo of 4 on an empty list gives [0, 0, 1].
        if (x < 2)
            return;

        int i = x - 2;
        while (combo.size <= i) {
            combo.add(0);
        }
        int n = combo.get(i) + 1;
        combo.set(i, n);
        textEffect.showCombo(x);
    }

    private void addKills(int x) {
        // Same bookkeeping for multi-kills: kills of 3 then 2 on an empty list give [0, 1] then
        // [1, 1].
        if (x < 2)
            return;

        int i = x - 2;
        while (kills.size <= i) {
            kills.add(0);
        }
        int n = kills.get(i) + 1;
        kills.set(i, n);
        textEffect.showKills(x);
    }

    /**
     * @param x 从2开始, x
     * @return x 连击及以上的总次数
     */
    int getComboX(int x) {
        // Sums slots from x-2 to the end, i.e. runs of length x or longer. With combo [3, 0, 1],
        // getComboX(2) is 4 and getComboX(3) is 1; an x above the longest run gives 0. x must be
        // at least 2.
        int i = x - 2;
        int n = 0;
        for (int k = i; k < combo.size; k++) {
            n += combo.get(k);
        }
        return n;
    }

    /**
     * Counts multi-kill runs of x kills or more, summing the kills list as getComboX sums combo.
     */
    int getKillsX(int x) {
        int i = x - 2;
        int n = 0;
        for (int k = i; k < kills.size; k++) {
            n += kills.get(k);
        }
        return n;
    }

    /**
     * 以完成的条件计算星数
     * @return 返回完成了的星数
     */
    public int calculateStars() {
        // The completion flag gates every rule: before SET_COMPLETE the result is 0. Once
        // complete, with three rules of which two pass, the result is 2.
        int n = 0;
        if (!complete)
            return n;

        for (CalculateStar cs : evaluators) {
            if (cs.isComplete(this)) {
                n++;
            }
        }
        return n;
    }

    /**
     *
     * @return 返回完成任务的百分比, 0-1, 下标无效时返回0
     */
    public float getCompletePercent(int index) {
        // Unlike calculateStars this ignores the completion flag, so progress can be shown during
        // the run.
        if (index < 0 || index >= evaluators.size) {
            return 0;
        }
        return evaluators.get(index).getCompletePercent(this);
    }

    /**
     * A star rule: isComplete decides pass or fail, getCompletePercent gives progress from 0 to 1,
     * and the message methods supply or draw its description.
     */
    public interface CalculateStar {
        boolean isComplete(StarEvaluateData data);
        float getCompletePercent(StarEvaluateData data);
        void addCheckoutMessage(Group parent, float x, float y);
        String getCheckoutMessage();
    }

    /**
     * A count can never be below a bound of 0 or less, so such bounds are rejected.
     */
    private static void checkLessConstraint(int constraint_number) {
        if (constraint_number < 1)
            throw new IllegalArgumentException("use buf less than "
                    + constraint_number + " is impossible");
    }

    /**
     * A count is never negative, so it always exceeds a negative bound; 0 means at least one.
     */
    private static void checkBiggerConstraint(int constraint_number) {
        if (constraint_number < 0)
            throw new IllegalArgumentException("use buf bigger than "
                    + constraint_number + " is meaning less");
    }

    /**
     * Progress for "fewer than the bound": below it is full, otherwise the allowed maximum over
     * the count. Bound 3 with 4 uses gives 2/4 = 0.5; bound 1 gives 0 from the first use.
     */
    static float getPercentLess(int number, int constraint_number) {
        if (number < constraint_number) {
            return 1;
        }
        else {
            return (constraint_number - 1) / (float)number;
        }
    }

    /**
     * Progress for "more than the bound": above it is full, otherwise the count over the bound+1
     * needed. Bound 2 with 1 use gives 1/3; a bound of 0 or more keeps the divisor positive.
     */
    static float getPercentBigger(int number, int constraint_number) {
        if (number > constraint_number) {
            return 1;
        }
        else {
            return number / (float)(constraint_number+1);
        }
    }

    static void AssertTrue(boolean cond, String message) {
        if (!cond) {
            throw new IllegalArgumentException(message);
        }
    }

    /*
    A:     完成任务
    B: X   使用道具至少X次
    C: X   X连击以上
    C: X_Y X连击以上Y次  -> StarCombo
    D:     不受伤
    E: X   不使用某道具 (X = buf id)
    F: X   伤害少于X完成
    G:     没复活
    H: X   X毫秒内完成任务
    I: X_Y X连杀以上Y次  -> OneKills
    J:     不使用任何道具  => UseBufAllL(1)
    */
    static abstract class AbstractCalculateRating implements CalculateStar {

        /**
         * Default progress is all or nothing and the default text is empty; addCheckoutMessage
         * draws whatever getCheckoutMessage returns, so a subclass needs only isComplete plus any
         * text or partial progress.
         */
        @Override
        public float getCompletePercent(StarEvaluateData data) {
            return isComplete(data) ? 1 : 0;
        }

        @Override
        public void addCheckoutMessage(Group parent, float x, float y) {
            addPlainText(parent, x, y, getCheckoutMessage());
        }

        @Override
        public String getCheckoutMessage() { return ""; }
    }
    public static CalculateStar build(String code) {
        String [] parts = code.split("_");
        char type = code.charAt(0);

        AbstractCalculateRating rating = null;

        switch (type) {
        case 'A':
            rating = new Complete();
            break;
        case 'D':
            rating = new NoHurt();
            break;
        case 'G':
            rating = new NoRevive();
            break;
        case 'J':
            rating = new NoUseAnyBuf();
            break;
        default:
            int X = Integer.valueOf(parts[1]);
            switch (type) {
                case 'B':
                    AssertTrue(X > 0, "X must >0");
                    // UseBufAllB passes on strictly more than its bound, so "at least X" becomes
                    // X-1: B_1 passes on any use.
                    rating = new UseBufAllB(X-1);
                    break;
                // C_X builds a one-time combo rule; C_X_Y needs Y runs of X or more.
                case 'C':
                    AssertTrue(X > 1, "X must >0");
                    rating = parts.length > 2 ? new StarCombo(X, Integer.valueOf(parts[2])) : new StarComboOnce(X);
                    break;
                case 'E':
                    AssertTrue(X >= Const.BUF_ID_BOMB && X <= Const.BUF_ID_PORTAL, "X must be a valid buf id");
                    rating = new NoUseBuf(X);
                    break;
                case 'F':
                    AssertTrue(X > 0, "X must >0");
                    rating = new HurtLess(X);
                    break;
                case 'H':
                    AssertTrue(X > 0, "X must >0");
                    // X is in milliseconds, so H_2500 allows 2.5 s and H_500 half a second.
                    final float s = 1000;
                    rating = new LessTime(X / s);
                    break;
                default:
                    // Letters not handled above end here; Y is parsed before the letter is
                    // checked, so an unknown letter with one argument fails on the missing part.
                    int Y = Integer.valueOf(parts[2]);
                    AssertTrue(X > 1, "X must at least 2");
                    AssertTrue(Y > 0, "Y must >0");
                    switch (type) {
                        case 'C':
                            rating = new StarCombo(X, Y);
                            break;
                        case 'I':
                            rating = new OneKills(X, Y);
                            break;
                        default:
                            throw new IllegalArgumentException("invalid star code");
                    }
            }
        }

        return rating;
    }

    // A
    static class Complete extends AbstractCalculateRating {
        /**
         * calculateStars counts rules only once complete is set, so there this rule always passes:
         * it is the star for finishing at all.
         */
        @Override
        public boolean isComplete(StarEvaluateData data) {
            return data.complete;
        }

        @Override
        public String getCheckoutMessage() {
            return "complete mission";
        }
    }

    static class Not extends AbstractCalculateRating {
        // 对java中的非操作进行模拟, 想达到 !
        CalculateStar inner;
        /**
         * Inverts a rule: it passes when the inner one fails, and inner progress 0.25 becomes
         * 0.75.
         */
        Not(CalculateStar inner) {
            this.inner = inner;
        }

        @Override
        public boolean isComplete(StarEvaluateData data) {
            return !inner.isComplete(data);
        }

        @Override
        public float getCompletePercent(StarEvaluateData data) {
            return 1 - inner.getCompletePercent(data);
        }
    }

    /**
     * 按buf使用总次数评星
     */
    static abstract class UseBufAll extends AbstractCalculateRating {
        int constraint_number;
        UseBufAll(int constraint_number) {
            this.constraint_number = constraint_number;
        }

        // count all kind of buf's use number
        protected int getUseNumber(StarEvaluateData data) {
            int n = 0;
            for (int k : data.buf_use_count) {
                n += k;
            }
            return n;
        }
    }

    /**
     * 使用buf 总次数 > constraint_number
     */
    static class UseBufAllB extends UseBufAll {
        UseBufAllB(int constraint_number) {
            super(constraint_number);
            checkBiggerConstraint(constraint_number);
        }

        @Override
        public boolean isComplete(StarEvaluateData data) {
            return getUseNumber(data) > constraint_number;
        }

        @Override
        public float getCompletePercent(StarEvaluateData data) {
            return getPercentBigger(getUseNumber(data), constraint_number);
        }

        @Override
        public String getCheckoutMessage() {
            String text = "use item ";
            // The bound is one below the required count, so B_3 stores 2 and prints "use item 3
            // times".
            int number = this.constraint_number + 1;
            if (number == 1)
                text += "once";
            else if (number == 2)
                text += "twice";
            else
                text += number + " times";
            return text;
        }
    }

    /**
     * buf使用总次数 < constraint_number
     */
    static class UseBufAllL extends UseBufAll {
        UseBufAllL(int constraint_number) {
            super(constraint_number);
            checkLessConstraint(constraint_number);
        }

        @Override
        public boolean isComplete(StarEvaluateData data) {
            // Strictly fewer total uses than the bound; NoUseAnyBuf's bound of 1 therefore allows
            // none.
            return getUseNumber(data) < constraint_number;
        }

        @Override
        public float getCompletePercent(StarEvaluateData data) {
            return getPercentLess(getUseNumber(data), constraint_number);
        }

    }

    /**
     * useBufCount < count  决对控制特定道具使用次数
     */
    static class UseBufL extends AbstractCalculateRating {
        int buf_index;
        int constraint_number;

        UseBufL(int buf_id, int number) {
            this.buf_index = Const.buf_id_to_index(buf_id);
            this.constraint_number = number;
            checkLessConstraint(number);
        }

        @Override
        public boolean isComplete(StarEvaluateData data) {
            return data.buf_use_count[buf_index] < constraint_number;
        }

        @Override
        public float getCompletePercent(StarEvaluateData data) {
           return getPercentLess(data.buf_use_count[buf_index], constraint_number);
        }
    }

    /**
     * useBufCount > number 决对控制特定道具使用次数
     */
    static class UseBufB extends AbstractCalculateRating {
        int buf_index;
        int constraint_number;

        UseBufB(int buf_id, int constraint_number) {
            this.buf_index = Const.buf_id_to_index(buf_id);
            this.constraint_number = constraint_number;
            checkBiggerConstraint(constraint_number);
        }

        @Override
        public boolean isComplete(StarEvaluateData data) {
            // Passes when this one buf was used more than the bound; bound 0 means at least once.
            return data.buf_use_count[buf_index] > constraint_number;
        }

        @Override
        public float getCompletePercent(StarEvaluateData data) {
            return getPercentBigger(data.buf_use_count[buf_index], constraint_number);
        }
    }

    /**
     * 决对控制特定道具使用次数
     * 快捷类, 表示完成时 不使用该buf
     */
    static class NoUseBuf extends UseBufL {
        /**
         * Indexed by buf_index, so the order must follow the slot order of Const.buf_id_to_index.
         */
        static final String[] names = new String[] {
                "bomb", "cryogen", "medkit", "shield", "stimulant", "teleporter"
        };

        NoUseBuf(int buf_id) {
            // A bound of 1 allows zero uses; progress is 1 until the first use, then (1-1)/n = 0.
            super(buf_id, 1);
        }

        @Override
        public String getCheckoutMessage() {
            return "don't use " + names[buf_index];
        }
    }

    /**
     * buf使用总次数为0
     */
    static class NoUseAnyBuf extends UseBufAllL {
        NoUseAnyBuf() {
            super(1);
        }

        @Override
        public String getCheckoutMessage() {
            return "don't use any item";
        }
    }

    static class NoRevive extends AbstractCalculateRating {
        @Override
        public boolean isComplete(StarEvaluateData data) {
            return data.no_revive;
        }

        @Override
        public String getCheckoutMessage() {
            return "don't revive";
        }
    }

    /**
     * 表示时间必须小于一定的时间
     */
    static class LessTime extends AbstractCalculateRating {
        float limit_time;
        LessTime(float limit_time) {
            this.limit_time = limit_time;
            if (limit_time <= 0)
                throw new IllegalArgumentException("time is less or equal to 0");
        }
        @Override
        public boolean isComplete(StarEvaluateData data) {
            return data.used_time < limit_time;
        }

        @Override
        public String getCheckoutMessage() {
            // The cast truncates, so H_2500 (2.5 s) is shown as "complete in 2 sec".
            return "complete in " + (int)limit_time + " sec";
        }
    }

    /**
     * 表示伤害量必须少于一定量
     */
    static class HurtLess extends AbstractCalculateRating {
        int limit_hurt;
        HurtLess(int limit_hurt) {
            this.limit_hurt = limit_hurt;
        }

        @Override
        public boolean isComplete(StarEvaluateData data) {
            return data.hurt_value < limit_hurt;
        }

        @Override
        public float getCompletePercent(StarEvaluateData data) {
            // With limit 100 and 200 damage, progress is 99/200 = 0.495; any damage below the
            // limit counts as full.
            return getPercentLess(data.hurt_value, limit_hurt);
        }

        @Override
        public String getCheckoutMessage() {
            return "be hurt less than " + limit_hurt;
        }
    }

    static class NoHurt extends HurtLess {
        NoHurt() {
            // A limit of 1 means only zero damage passes, and progress drops to 0 on the first
            // hit.
            super(1);
        }

        @Override
        public String getCheckoutMessage() {
            return "don't be hurt";
        }
    }

    /**
     * X连击以上的次数达到 limit
     */
    static class StarCombo extends AbstractCalculateRating {
        int X, limit;
        StarCombo(int X, int limit) {
            this.X = X;
            this.limit = limit;
        }

        @Override
        public boolean isComplete(StarEvaluateData data) {
            // C_5_3 needs three runs of 5 or more, each counted once however far it exceeds X.
            return data.getComboX(X) >= limit;
        }

        @Override
        public String getCheckoutMessage() {
            return "combo " + X + " or more";
        }
    }

    static class StarComboOnce extends StarCombo {

        StarComboOnce(int X) {
            super(X, 1);
        }

        @Override
        public String getCheckoutMessage() {
            return "combo " + X + " or more";
        }
    }

    /**
     * X连杀以上的次数达到 limit
     */
    static class OneKills extends AbstractCalculateRating {
        int X, limit;
        OneKills(int X, int limit) {
            this.X = X;
            this.limit = limit;
        }
        @Override
        public boolean isComplete(StarEvaluateData data) {
            // Same test as StarCombo on the multi-kill list; I_3_2 with kills [1, 2] gives
            // getKillsX(3) = 2 and passes.
            return data.getKillsX(X) >= limit;
        }

        @Override
        public String getCheckoutMessage() {
            return "over " + X + " kills " + limit + " times";
        }
    }
}
