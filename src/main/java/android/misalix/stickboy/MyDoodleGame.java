/*
 * Concrete game activity that wires the game to ad, analytics, billing and notification services
 * through the Platform library. onCreate builds one MyGoods per shop id and the Store before
 * starting Platform, then registers server-time and purchase-consume listeners. Lifecycle
 * callbacks are forwarded to Platform, FlurryAgent and the store in matching pairs. Game code
 * reaches every feature through callPlatform's numeric codes, which become handler messages,
 * billing messages, alarm scheduling, or values written back into the Bundle. Server time arrives
 * asynchronously through onReceivedTime and is stored with the local time-zone offset added.
 */
package android.misalix.stickboy;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.badlogic.gdx.Gdx;
import com.doodlemobile.gamecenter.Platform;
import com.doodlemobile.gamecenter.billing.Goods;
import com.doodlemobile.gamecenter.billing.Store;
import com.doodlemobile.gamecenter.billing.util.IabHelper;
import com.doodlemobile.gamecenter.billing.util.Purchase;
import com.doodlemobile.gamecenter.cache.DGlobalPrefences;
import com.doodlemobile.gamecenter.fullscreen.Resources;
import com.flurry.android.FlurryAgent;
import com.misalix.entry.SoundPlayer;
import com.misalix.platform.FlurryMessage;
import com.misalix.platform.PlatformDC;
import com.misalix.platform.Settings;
import com.misalix.stickboy.newworld.ui.DailyBonusLayer;
import com.misalix.stickboy.newworld.ui.ShopScreen;
import com.google.ads.mediation.admob.AdmobUtils;
import com.tapjoy.TapjoyConnect;

import java.util.Date;
import java.util.Hashtable;

public class MyDoodleGame extends DoodleGame {
	
	/**
	 * Passed to Platform.onCreate; onWindowFocusChanged requests landscape on its own, whatever
	 * this value is.
	 */
	private static final boolean ORIENTATION_LANDSCAPE = true; // set true only on Landscape PLEASE!!!

	private static final boolean useRealServerTime = true;
	private static final int TAG_NOTIFY_BONUS = 1; // id for notification: daily bonus
	private static final int TAG_NOTIFY_COME_BACK = 2; // id for notification: come back
	private static final long ONE_DAY = 24L * 3600 * 1000;
	/**
	 * Shared with ShopScreen, so a goods index here is the same index the shop reports success
	 * for.
	 */
	private static final String [] GOODS_ID = ShopScreen.GOODS_ID;

	public static int skuNumberAt(int i) {
		return ShopScreen.getGoodsNumber(i);
	}

	private final String FLURRY_ID = "YOUR_FLURRY_ID";
	private final String ADMOB_ID = AdmobUtils.ID("6D5B675589158A96749FB36014A4EABC677ACFEFEF6703DE22833FACB761567F79F44847C2F85AD5");
	private final String base64EncodedPublicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA2sSx8s5TaPqO1GHbmpMVxlUUwEhvLfo4AwrQx8Eeox8Hp9KxUJcTDWw8OAxftCCqaE3vPHO889JH0/JFJlTrIlj6a4fNnPrijk52sW5Sk7LazwMAH/vQZmcHkBAfxeZbiuhfETH3ARItwb2wd5fRnbhC8zypxL7FcDaAEo82FWUbpTpK9nt9g4f4PHGjn6G2Pf0veoRIC8o+oAwhMfwG32t4xZCF5PUC4g98ezRmfc0sgfQormR4fObnaqkxCQI5JyDGkKUFZN4kuN4ydq1YscmxqiTa7gSFZCmJnlv3e30lj2p0jvohxI9W+2sAMcaiy5pAQnVFZvdb8zp+X3UUNwIDAQAB";

	private String tapjoyID = null;

	private String tapjoySID = null;

	protected boolean waitingBuyAck;
	/**
	 * Bounds handed over with the feature view message: 500 by 80 pixels, starting at (150, 400).
	 */
	final Rect featureview_rect = new Rect(150, 400, 650, 480);
	

	public String getTapjoyID() {
		return tapjoyID;
	}

	public String getTapjoySID() {
		return tapjoySID;
	}

	/**
	 * Entry i of the result is built from GOODS_ID[i], which keeps purchase ids aligned with shop
	 * indices.
	 */
	private MyGoods [] createGoods() {
		MyGoods [] gs = new MyGoods[GOODS_ID.length];
		for (int i = 0; i < gs.length; i++)
			gs[i] = new MyGoods(i);
		return gs;
	}
	
	void getServerTime() {
		Platform.getServerTime();
	}
	
	@Override
	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// super.onCreate has already published this activity; initGoods now creates the store,
		// which must exist before store.onCreate below.
		initGoods(createGoods());
		Platform.setFull_Admob_ID(AdmobUtils.ID("6D5B675589158A96749FB36014A4EABC677ACFEFEF6703DE22833FACB761567F79F44847C2F85AD5"));
		Platform.onCreate(this, ORIENTATION_LANDSCAPE, useRealServerTime);
		// Listener registration failures are printed and skipped, so the rest of startup still
		// runs.
		try {
			Platform.setGetServerTimeListener(new Resources.GetServerTimeListener() {
				@Override
				public void onServerTimeRecived(long t) {
					onReceivedTime(t);
				}
			});
			
			Platform.setInAppBillingStartConsumeListener(new Resources.InAppBillingStartConsumeListener(){
				public void onInAppBillingStartConsume(final IabHelper mHelper, final Purchase purchase, final IabHelper.OnConsumeFinishedListener mConsumeFinishedListener) {				
					Log.e("IAB_StartConsume","Starting Consume, but connect server first.");
					try{
						// Consumption starts only when the helper, the purchase and the callback
						// are all present; otherwise the purchase is logged and left unconsumed.
						if (mHelper != null && purchase != null && mConsumeFinishedListener != null){
							mHelper.consumeAsync(purchase, mConsumeFinishedListener);
						}
						else{
							Log.e("DoodleStore", "StartConsumeListener failed, mHelper = "+mHelper+", purchase = "+purchase+", mConsumeFinishedlistener = "+mConsumeFinishedListener);	
						}
					}catch(IllegalStateException e){
						e.printStackTrace();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (store != null) {
			store.onCreate(this);
		}
		
		initTapJoy();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		Platform.onDestroy();

		if (store != null) {
			store.onDestroy();
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);	
		
		PlatformDC dc = PlatformDC.get();
		System.out.printf("on Window Focus Changed = %b, dc=%s\n", hasFocus, dc);
		// Nothing happens until PlatformDC and its sound player exist. After that, losing focus
		// pauses all sounds, and regaining it resumes them and requests landscape again.
		if (dc != null) {
			SoundPlayer player = dc.getPlayer();
			if (player != null) {
				if (hasFocus) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				}
				if (hasFocus)
					player.resumeAll();
				else
					player.pauseAll();
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Each session started here is paired with onEndSession in onStop.
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		Platform.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
		Platform.onStop();
	}

	@Override
	protected void onPause() {
		super.onPause();
		Platform.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Platform.onResume();
	}

	private void initTapJoy() {
		// Tapjoy connects only when both IDs are set; otherwise the step is skipped.
		if (getTapjoyID() == null || getTapjoySID() == null)
			return;

		Hashtable<String, String> connectFlag = new Hashtable<String, String>();
		connectFlag.put("disable_advertising_id_check", "true");

		TapjoyConnect.requestTapjoyConnect(getApplicationContext(), getTapjoyID(), getTapjoySID(), connectFlag);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The store gets the first look at the result. The superclass sees it only when a store
		// exists and reports that it did not handle the result.
		if (store != null && !store.onActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	void onReceivedTime(long servertime) {
		// servertime is in seconds, hence the multiplication by 1000 for Date.
		Log.e("ServerTime", "ServerTime: " + servertime + ", " + new Date(servertime * 1000));
		// A negative value marks a failed fetch, and the stored server time then stays as it was.
		if(servertime < 0) {
			Log.e("ServerTime", "Get ServerTime failed, you should ues local time instead.");
			return;
		}
		// Example: a server value of 1000 with an offset of 3600 stores 4600 seconds, which is
		// also handed to PlatformDC when it exists.
		DGlobalPrefences.serverTime = servertime + DGlobalPrefences.GetTimeZoneOffsetSecond();
		PlatformDC dc = PlatformDC.get();
		if (dc != null)
			dc.setStartServerTime(DGlobalPrefences.serverTime);
	}
	
	public void more() {
		try {
			// Handler message 2 is posted from the UI thread, and any throwable from posting is
			// printed.
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					Platform.getHandler(MyDoodleGame.this).sendEmptyMessage(2);
				}
			});
		} catch (Throwable t) {
			t.printStackTrace();
		}		
	}

	//----------Ads-----------------
	public static boolean isShowingAd() {
		// True while either the full-screen ad or the small full-screen ad is displayed.
		return Platform.isFullScreenShowing() || Platform.isFullScreenSmallShowing();
	}

	public static boolean isAdReady() {
		return Platform.isFullScreenSmallIsReady();
	}

	public void showFullAd() {
		// Message 9 goes to the Platform handler, and each request also logs a VIEW / show_full_ad
		// Flurry event.
		Platform.getHandler(this).sendEmptyMessage(9);
		flurry_full_ad();
	}
	
	private void flurry_full_ad() {
		FlurryMessage message = FlurryMessage.make2("VIEW", "show_full_ad");  
		flurry(message);
	}

	public void showExitFullAd(boolean b) {
		// b travels as the message object of message 17.
		Message msg = Platform.getHandler(this).obtainMessage(17, b);
		Platform.getHandler(this).sendMessage(msg);
		flurry_full_ad();
	}

	public void closeFullAd() {
		Platform.getHandler(this).sendEmptyMessage(16);
	}
	
	public void showFeatureView() {
		// Sends message 5 carrying arg1 14, arg2 12 and featureview_rect, then a second, empty
		// message 5.
		Message.obtain(Platform.getHandler(this), 5, 14, 12, featureview_rect).sendToTarget();
		Platform.getHandler(this).sendEmptyMessage(5);
	}
	
	public void closeFeatureView() {
		Platform.getHandler(this).sendEmptyMessage(6);
	}
	
	public void onAdFree() {
		// Sends the same messages as closeFeatureView (6) and closeFullAd (16), in that order.
		Platform.getHandler(this).sendEmptyMessage(6);
		Platform.getHandler(this).sendEmptyMessage(16);
	}

	//-----daily bonus & notification------//
	public static long makeTimeInSecondOfDay(int hour, int minute, int second) {
		// Each part is range-checked. Example: 12:30:00 gives (12*60+30)*60 = 45000.
		if (hour < 0 || hour >= 24) throw new IllegalArgumentException("bad hour=" + hour);
		if (minute < 0 || minute >= 60) throw new IllegalArgumentException("bad minute=" + minute);
		if (second < 0 || second >= 60) throw new IllegalArgumentException("bad second");
		return (hour * 60 + minute) * 60 + second;
	}
	/**
	 * calculate the target time
	 * @param current time
	 * @param time_in_second_of_day, 0~86399
	 * @param forceNextDay true to schedule on the next day even if the time of today has not passed yet
	 */
	public static long calcBonusTime(long current, long time_in_second_of_day, boolean forceNextDay) {
		// Reads the device's local time fields, so the result follows the default time zone.
		Date d = new Date(current);
		long s =  d.getHours() * 3600 + d.getMinutes() * 60 + d.getSeconds();
		// Example with a target of 45000 (12:30): at 10:00:00, s is 36000, so the result is
		// current plus 9000 s. With forceNextDay, or after 12:30, a day is added, giving current
		// plus 95400 s. Equal times return current itself.
		if (s <= time_in_second_of_day && !forceNextDay)
			return current + (time_in_second_of_day - s) * 1000;
		else
			return current + (86400 + time_in_second_of_day - s) * 1000;
	}
	
	/**
	 * h and m are not range-checked; only the current time passes through makeTimeInSecondOfDay.
	 */
	public static long calNextComeBackTime(long currentMS, int h, int m, int day) {
		Date d = new Date(currentMS);
		long s = makeTimeInSecondOfDay(d.getHours(), d.getMinutes(), d.getSeconds());
		// Example at 10:00:00 for 12:30 with day 2: ss = -36000 + 172800 + 45000 = 181800 s, which
		// is 12:30 two days later.
		long ss = -s + 86400 * day + (h * 60 + m) * 60;
		return currentMS + ss * 1000;
	}
	

	/**
	 * Cancels both alarm ids that this class uses.
	 */
	public void cancelNotification() {
		cancelNotification(TAG_NOTIFY_BONUS);
		cancelNotification(TAG_NOTIFY_COME_BACK);
	}
	
	/**
	 * Re-arms only the daily bonus alarm. When the bonus was already claimed today, the next alarm
	 * moves to tomorrow's 12:30.
	 */
	private void updateBonusNotification() {
		PlatformDC dc = PlatformDC.get();
		Settings settings = dc.getSettings();
		if (settings.isNotificationOn()) { 
			// bonus notification at 12:30
			long t = MyDoodleGame.calcBonusTime(System.currentTimeMillis(),
					MyDoodleGame.makeTimeInSecondOfDay(12, 30, 0), DailyBonusLayer.isClaimedToday());
			notifyBonus(t, ONE_DAY);
		}
	}

	private void notifyBonus(long startTime, long interval) { // in ms
		setNotification(TAG_NOTIFY_BONUS, "Daily Bonus is ready, come and Fight!", startTime, interval);
	}	

	private void notifyComeBack(long startTime, long interval) { // in ms
		setNotification(TAG_NOTIFY_COME_BACK, "Come back Hero! The world need you to Fight!", startTime, interval);
	}
	
	/**
	 * Arms both alarms when notifications are on. When they are off, existing alarms are left
	 * alone; toggleNotify is the path that cancels them.
	 */
	public void initNotification() { 
		PlatformDC dc = PlatformDC.get();
		Settings settings = dc.getSettings();
		if (settings.isNotificationOn()) { 
			long ct = System.currentTimeMillis();
			long t = MyDoodleGame.calcBonusTime(ct,
					MyDoodleGame.makeTimeInSecondOfDay(12, 30, 0), DailyBonusLayer.isClaimedToday());
			notifyBonus(t, ONE_DAY);
			
			// come back notification, first one two days later at 12:30
			t = calNextComeBackTime(ct, 12, 30, 2);
			// The come-back alarm repeats every three days.
			notifyComeBack(t, ONE_DAY * 3);
		}
	}

	public static MyDoodleGame get() {
		// Throws ClassCastException if the published activity is not a MyDoodleGame.
		return (MyDoodleGame)DoodleGame.get();
	}
	
	//----------------Google Play Billing(IAB)-------------------
	private Store store = null;
	private Handler billHandler = null;							// the message handler connect to DoodleStore

	/**
	 * A null array leaves goods, store and billHandler unset, so buyGoods and the store lifecycle
	 * calls do nothing.
	 */
	protected void initGoods(MyGoods [] goods) {
		if (goods != null){
			this.goods = goods;
			store = new Store(this.base64EncodedPublicKey, goods); 
			billHandler = store.getBillingHandler();
		}	
	}

	/**
	 * The goods index is sent as the message code to the store's billing handler, and
	 * waitingBuyAck is raised first. Without a store, the request is dropped.
	 */
	public void buyGoods(int id) {
		Gdx.app.log("Stick", "buy good id = " + id);
		if (billHandler != null){			
			waitingBuyAck = true;
			billHandler.sendEmptyMessage(id);
		}
	}

	private MyGoods [] goods = null;

	/**
	 * One purchasable item, whose id is the GOODS_ID index it was built from.
	 */
	protected static class MyGoods extends Goods {
		private int id;

		protected MyGoods(int id) {
			super(GOODS_ID[id]);
			this.id = id;
		}

		protected void checkAndSetAdFree(int id) {
		}

		@Override
		public void onPurchaseSuccess(Purchase purchase) {
			// Reports the shop index, not the product id, to the shop screen.
			ShopScreen.onSuccess(id);
		}
	}

	private void flurry(FlurryMessage message) {
		MyFlurry.logEvent(message.key, message.val, message.event);
	}

	/**
	 * When notifications are on, the daily bonus alarm is re-armed; when they are off, both alarms
	 * are cancelled.
	 */
	private void toggleNotify() {
		Settings settings = PlatformDC.get().getSettings();
		if (settings.isNotificationOn()) { 
			updateBonusNotification();
		} else {
			cancelNotification();				
		}
	}
	
	@Override
	public void callPlatform(int code, Bundle bundle) {
		// Overrides DoodleGame.callPlatform entirely, so code 9 starts a purchase here instead of
		// reporting success. Codes 41 and 6 return their answer in bundle.b, code 10 expects a
		// FlurryMessage in bundle.o, and unknown codes are ignored.
		switch(code) {
		case 9: // buy
			buyGoods(bundle.i);
			break;		
		case 30: // get server time
			getServerTime();
			break;
		case 20: // init notification
			initNotification();
			break;
		case 21: // update notification
			updateBonusNotification();
			break;
		case 41: // has focus
			bundle.b = this.hasWindowFocus();
			break;
		case 3: // full ad
			showFullAd();
			break;
		case 4: // exit full ad
			showExitFullAd(true);
			break;
		case 5: // close full ad
			closeFullAd();
			break;
		case 1: // show feature view
			showFeatureView();
			break;
		case 2: // close feature view
			closeFeatureView();
			break;
		case 10: // flurry
			flurry((FlurryMessage)bundle.o);
			break;
		case 6: // is ad showing
			bundle.b = isShowingAd();
			break;
		case 31: // toggle notify
			toggleNotify();
			break;
		case 7: // rate
			rate();
			break;
		case 8: // more games
			more();
			break;
		default:
			break;
		}

	}

}
