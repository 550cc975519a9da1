/*
 * Caches player progress and options from a libGDX Preferences store and writes changes back under
 * short string keys. init(db) must run first, because every other method reads or writes db. The
 * data covers coins, unlocked levels, best stars per level, first-play and first-win markers, item
 * counts and one-time flags. Normal levels track first play and first win by a highest-number
 * marker, and the six levels after the normal ones keep a boolean per level. Some setters flush at
 * once, while others only put and wait for a later flush() call.
 */
package com.misalix.platform;

import com.badlogic.gdx.Preferences;
import com.misalix.stickboy.newworld.Const;
import com.misalix.stickboy.newworld.Levels;

import java.util.HashMap;
import java.util.Map;

public class Settings
{
	Preferences db;
	/**
	 * Best stars per normal level, where level glv is stored at index glv - 1.
	 */
	byte[] stars;
    int first_play_lv;
    int first_win;
	private HashMap<Integer, Boolean> first_play_endless = new HashMap<Integer, Boolean>();
	private HashMap<Integer, Boolean> first_win_endless = new HashMap<Integer, Boolean>();
	int lv_locked;
	Map<Integer, Integer> bufCount;

	public Settings() {
	}

	public long getCoin() {
		return coinValue;
	}

	public Settings setCoin(long coin) {
		// The value is written and flushed only when it changes.
		if(this.coinValue != coin){
			coinValue = coin;
			db.putLong(COIN_VALUE, coin);
			db.flush();
		}
		return this;
	}

	public Settings addCoin(long d) {
		// The new total is put but not flushed; it is saved by the next flush().
		this.coinValue += d;
		db.putLong(COIN_VALUE, coinValue);
		return this;
	}

	public Settings init(Preferences db) {
		this.db = db;

		sound_on = db.getBoolean(S_SOUND, true);
		music_on = db.getBoolean(S_MUSIC, true);
		notification_on = db.getBoolean(S_NOTIFICATION, true);
		adFree = db.getBoolean(AD_FREE, false);

		has_rate = db.getBoolean(HAS_RATE, false);

		coinValue = db.getLong(COIN_VALUE, DEFAULT_COIN_VALUE);
		// When no value is stored, limitSaleTime starts as the current time, so isBuyLimitSale()
		// is true until setBuyLimitSale() runs.
		limitSaleTime = db.getLong(LIMIT_SALE_TIME, System.currentTimeMillis());

		initLv(db);
		initBuf(db);
		return this;
	}

	private void debugInit() {
		lv_locked = 2;
		coinValue = 99000;
	}

	public long getHighScore(int type) {
		return getPreferences().getLong(HIGH_SCORE+type, 0);
	}

	public long pushHighScore(int type, long val) {
		// Returns the larger of the stored and new scores: with 120 stored and 90 pushed, it
		// returns 120 and writes nothing.
		long old = getHighScore(type);
		if(old < val) {
			getPreferences().putLong(HIGH_SCORE+type, val);
			flush();
			old = val;
		}
		return old;
	}

	public boolean tryShowTutorial(int type) {
		String tag = B_TUTORIAL + Levels.levelTypeToName(type);
		// Returns true only on the first call for each level type, after which the stored flag is
		// false.
		boolean show = db.getBoolean(tag, true);
		if(show) {
			db.putBoolean(tag, false);
			flush();
		}
		return show;
	}

	public boolean tryFirstOpen(boolean update) {
		boolean b = db.getBoolean(FIRST_OPEN, true);
		// With update false, the flag can be read without using it up.
		if(update && b) {
			db.putBoolean(FIRST_OPEN, false);
			db.flush();
		}
		return b;
	}
	
	public void flush() {
		db.flush();
	}
	
	private void initLv(Preferences db) {
		lv_locked = db.getInteger(LOCKED_LV, 2);
		first_play_lv = db.getInteger(FIRST_PLAY, -1);
		first_win = db.getInteger(FIRST_WIN, -1);
		int n = Levels.level_count();
		stars = new byte[n];

		// Stars are read only for levels below lv_locked: with lv_locked = 5 and 30 levels, m is 5
		// and levels 1 to 4 are loaded, while the rest stay 0.
		int m = Math.min(n+1, lv_locked);
		for(int i=1;i<m;i++) {
			stars[i-1] = (byte) db.getInteger(LV_STAR+i, 0);
		}

		// The six levels numbered level_count()+1 onward get their own boolean keys, such as FP
		// plus the level number, which differ from the bare FP key that holds first_play_lv.
		int glv = Levels.level_count()+1;
		for(int i=0; i< 6;i++){
			first_play_endless.put(glv, db.getBoolean(FIRST_PLAY+glv, true));
			first_win_endless.put(glv, db.getBoolean(FIRST_WIN+glv, true));
			glv++;
		}
	}

	private void initBuf(Preferences db){
		bufCount = new HashMap<Integer, Integer>(6);
		int n;
		n = db.getInteger(TAG_BUF+Const.BUF_ID_BOMB, 0);
		bufCount.put(Const.BUF_ID_BOMB, n);
		n = db.getInteger(TAG_BUF+Const.BUF_ID_SHIELD, 0);
		bufCount.put(Const.BUF_ID_SHIELD, n);
		n = db.getInteger(TAG_BUF+Const.BUF_ID_ICE, 0);
		bufCount.put(Const.BUF_ID_ICE, n);
		n = db.getInteger(TAG_BUF+Const.BUF_ID_HEAL, 0);
		bufCount.put(Const.BUF_ID_HEAL, n);
		n = db.getInteger(TAG_BUF+Const.BUF_ID_PORTAL, 0);
		bufCount.put(Const.BUF_ID_PORTAL, n);
		n = db.getInteger(TAG_BUF+Const.BUF_ID_STIMULANT, 0);
		bufCount.put(Const.BUF_ID_STIMULANT, n);
	}

	public int getBufNumber(int id){
		Integer i = bufCount.get(id);
		// Ids that initBuf did not load count as 0.
		return i==null?0:i;
	}
	public int addBuf(int id, int n){
		int i = n + getBufNumber(id);
		bufCount.put(id, i);
		db.putInteger(TAG_BUF + id, i);
		return i;
	}
	public boolean tryUseBuf(int id) {
		int n = getBufNumber(id);
		boolean ok;
		// With none left, the count is unchanged and the method returns false.
		if (n < 1) {
			ok = false;
		}
		else {
			n--;
			bufCount.put(id, n);
			db.putInteger(TAG_BUF + id, n);
			ok = true;
		}
		return ok;
	}

	public boolean testAndSetFirstPlay(int glv) {
		boolean first = false;
		// For tracked endless levels, this returns true once and then false. Endless levels not in
		// the map return false.
		if(Levels.isEndlessLv(glv)){
			Boolean ok = first_play_endless.get(glv);
			if(ok != null) {
				if (ok) {
					first_play_endless.put(glv, false);
					db.putBoolean(FIRST_PLAY + glv, false);
					db.flush();
				}
				first = ok;
			}
		}
		else {
			// first_play_lv starts at -1, so level 1 first returns true and stores 1, and
			// replaying level 1 or any lower level returns false.
			if (glv > first_play_lv) {
				first = true;
			}
			if (first) {
				first_play_lv = glv;
				db.putInteger(FIRST_PLAY, first_play_lv);
				db.flush();
			}
		}
		return first;
	}

	public boolean testAndSetFirstWon(int glv) {
		boolean first = false;
		// Uses the same rules as testAndSetFirstPlay, but with the win markers.
		if(Levels.isEndlessLv(glv)){
			Boolean ok = first_win_endless.get(glv);
			if(ok != null) {
				if (ok) {
					first_win_endless.put(glv, false);
					db.putBoolean(FIRST_WIN +glv, false);
					db.flush();
				}
				first = ok;
			}
		}
		else {
			if (glv > first_win) {
				first = true;
			}
			if (first) {
				first_win = glv;
				db.putInteger(FIRST_WIN, first_win);
				db.flush();
			}
		}
		return first;
	}

	public boolean isSoundOn() {
		return sound_on;
	}
	public boolean isMusicOn() {
		return music_on;
	}
	public boolean isNotificationOn() {
		return notification_on;
	}
	public boolean isAdFree(){
		return adFree;
	}
	public boolean hasRate(){ return has_rate;}

	boolean sound_on;
	boolean music_on;
	boolean notification_on;
	boolean adFree;
	boolean has_rate;
	public void setSound(boolean on) {
		// Only a change is put, and the value is not flushed here.
		if(sound_on != on) {
			sound_on = on;
			db.putBoolean(S_SOUND, sound_on);
		}
	}
	
	public void setMusic(boolean on) {
		if(music_on != on) {
			music_on = on;
			db.putBoolean(S_MUSIC, music_on);
		}
	}
	public void setNotification(boolean on) {
		if(notification_on != on) {
			notification_on = on;
			db.putBoolean(S_NOTIFICATION, notification_on);
		}
	}
	public void adFree(){
		if(!adFree) {
			adFree = true;
			db.putBoolean(AD_FREE, true);
			db.flush();
		}
	}

	public void setRate(){
		if(!has_rate) {
			has_rate = true;
			db.putBoolean(HAS_RATE, true);
			db.flush();
		}
	}


	private static final String S_SOUND = "soundOn";
	private static final String S_MUSIC = "musicOn";
	private static final String S_NOTIFICATION = "notificationOn";
	private static final String FIRST_PLAY = "FP";
	private static final String FIRST_WIN = "FW";
	private static final String LV_STAR = "s";
	private static final String LOCKED_LV = "l";
	private static final String LOCKED_ENDLESS_INDEX = "lei";
	private static final String AD_FREE = "wtf";
	private static final String HAS_RATE = "rat";
	private static final String COIN_VALUE = "c";
	private static final long DEFAULT_COIN_VALUE = 500;
	private static final String FIRST_OPEN = "FM";
	private static final String TAG_BUF = "b";
	private static final String COIN_BOX = "cb";
	private static final String HIGH_SCORE = "hs";
	private static final String B_TUTORIAL = "tut";
	long coinValue;
	private static final String SHOPPING = "sh";
	private static final String LIMIT_SALE_TIME = "S";
	long limitSaleTime;

	public boolean isCoinBoxOpen(int glv) {
        return db.getBoolean(COIN_BOX+glv, false);
    }

    public void setOpened(int glv) {
        db.putBoolean(COIN_BOX+glv, true);
        db.flush();
    }

	public boolean hasGuideShopping() {
		return	db.getBoolean(SHOPPING, false);
	}

	public boolean setGuideShopping() {
		boolean need_update = !hasGuideShopping();
		if(need_update) {
			db.putBoolean(SHOPPING, true);
			db.flush();
		}
		return need_update;
	}

	public int getLockedLv() {
		return lv_locked;
	}

//[1-1] 完成一关后, 我们应该解锁第3关 lv_locked = 3.
	public void finish(int glv) {
		updateLockedLv(glv+2);
	}

	/**
	 * Raises lv_locked only and returns the resulting value: with 5 unlocked, finish(2) asks for
	 * 4, so nothing changes and 5 is returned.
	 */
	private int updateLockedLv(int glv) {
		if(this.lv_locked < glv) {
			this.lv_locked = glv;
			db.putInteger(LOCKED_LV, this.lv_locked);
		}
		else {
			glv = this.lv_locked;
		}
		return glv;
	}

	public int getLvStar(int glv) {
		int s = 0;
		// Levels outside 1 to level_count() report 0 stars.
		if(glv >= 1 && glv <= Levels.level_count()) {
			s = stars[glv-1];
		}
		return s;
	}

	public int updateLvStar(int glv, int star) {
		if(glv >= 1 && glv <= Levels.level_count()) {
			int old = stars[glv-1];
			// Keeps the best result and returns it: with 2 stored, an update to 1 leaves 2 and
			// returns 2.
			if(old < star) {
				stars[glv - 1] = (byte) star;
				db.putInteger(LV_STAR+glv, star);
			}
			else {
				star = old;
			}
		}
		else
		{
            star = 0;
		}
		return star;
	}

	public int getTotalStar() {
		int n = 0;
		for(int i:stars){
			n+=i;
		}
		return n;
	}

	public int getLockedEndlessIndex(){
		// Unlike most other values, this is read from db on each call rather than cached.
		return db.getInteger(LOCKED_ENDLESS_INDEX, 0);
	}

	public boolean triggerEndless(int n) {
		// Returns true and stores n only when it is above the stored index.
		boolean new_n = n > getLockedEndlessIndex();
		if(new_n){
			db.putInteger(LOCKED_ENDLESS_INDEX, n);
			db.flush();
		}
		return new_n;
	}

	public Preferences getPreferences() { return db; }

	public boolean isBuyLimitSale(){
		// True while the stored time is positive, and false once setBuyLimitSale() has stored -1.
		return  limitSaleTime > 0;
	}

	public void setBuyLimitSale(){
		limitSaleTime = -1;
		// stored as long, since init() reads it back with getLong
		db.putLong(LIMIT_SALE_TIME, -1);
	}

	public long getLimitSaleTime(){
		return limitSaleTime;
	}
}
