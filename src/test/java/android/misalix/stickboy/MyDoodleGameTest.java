/*
 * Drives the Android activity under Robolectric through the game's static PlatformUtils entry
 * points, then reads back what the platform recorded: alarms in the shadow AlarmManager, posted
 * notifications, started activities and log lines. Each test gets a newly created activity,
 * installed both as Gdx.app and as the PlatformUtils platform, and settings opened on a
 * preferences file; tearDown removes the platform and the sound player so the next test does not
 * see them. Alarms are found by request code and compared with times that june builds for the
 * fixed clock.
 */
package android.misalix.stickboy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.backends.android.AndroidApplicationLogger;
import com.misalix.entry.SoundPlayer;
import com.misalix.platform.PlatformDC;
import com.misalix.platform.PlatformUtils;
import com.misalix.platform.Settings;
import com.misalix.stickboy.newworld.ui.DailyBonusLayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * The Android layer as MainActivity inherits it, driven by the game's own PlatformUtils calls.
 * Robolectric gives no GL surface, so the activity is only created and the game's settings are
 * opened on its preferences. The clock stands at 10:00 local time on 15 June 2030.
 */
@RunWith(RobolectricTestRunner.class)
public class MyDoodleGameTest {
	/**
	 * Milliseconds in one day; the alarms' repeat intervals are checked against it.
	 */
	private static final long DAY = 24L * 3600 * 1000;

	private ActivityController<MyDoodleGame> controller;
	private MyDoodleGame game;
	private Settings settings;

	@Before
	public void setUp() throws Exception {
		// Set before the activity is created, so any time read from SystemClock during create is
		// already the fixed one.
		SystemClock.setCurrentTimeMillis(june(15, 10, 0));
		controller = Robolectric.buildActivity(MyDoodleGame.class).create();
		game = controller.get();
		// Installed as Gdx.app by hand, so the getPreferences call below and the other code that
		// goes through Gdx.app reach this activity.
		Gdx.app = game;
		// An Android logger sends the game's log lines through android.util.Log, where ShadowLog
		// can read them.
		game.setApplicationLogger(new AndroidApplicationLogger());
		PlatformUtils.setPlatform(game);
		// initSettings is reached by reflection with setAccessible and called on the instance from
		// PlatformDC.get with a preferences file named test.
		Method init = PlatformDC.class.getDeclaredMethod("initSettings", Preferences.class);
		init.setAccessible(true);
		init.invoke(PlatformDC.get(), Gdx.app.getPreferences("test"));
		settings = PlatformDC.get().getSettings();
	}

	@After
	public void tearDown() throws Exception {
		// PlatformUtils and PlatformDC are reached statically, so the platform and player are
		// cleared to keep one test's objects out of the next.
		PlatformUtils.setPlatform(null);
		setPlayer(null);
	}

	/**
	 * Writes PlatformDC's player field by reflection, so a test can put in a recording SoundPlayer
	 * and tearDown can clear it.
	 */
	private static void setPlayer(SoundPlayer player) throws Exception {
		Field f = PlatformDC.class.getDeclaredField("player");
		f.setAccessible(true);
		f.set(PlatformDC.get(), player);
	}

	/**
	 * Returns the scheduled alarm whose PendingIntent has the given request code and is not
	 * cancelled, or null if there is none; a cancelled alarm that the shadow still lists counts as
	 * absent.
	 */
	private ScheduledAlarm alarm(int id) {
		AlarmManager manager = (AlarmManager) game.getSystemService(Context.ALARM_SERVICE);
		for (ScheduledAlarm a : shadowOf(manager).getScheduledAlarms()) {
			if (shadowOf(a.operation).getRequestCode() == id && !shadowOf(a.operation).isCanceled())
				return a;
		}
		return null;
	}

	// Local time in June 2030.
	private static long june(int day, int hour, int minute) {
		// clear wipes the fields that getInstance filled from the current time, so seconds and
		// milliseconds come out as zero; the default time zone is still used.
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(2030, Calendar.JUNE, day, hour, minute);
		return c.getTimeInMillis();
	}

	@Test
	public void startArmsDailyBonusAndComeBackAlarms() {
		// With the clock at 10:00, 12:30 is still ahead, so alarm 1 is expected later the same day
		// and then daily; alarm 2 is expected at 12:30 two days later and then every three days.
		PlatformUtils.call0(20);
		assertEquals(june(15, 12, 30), alarm(1).getTriggerAtMs());
		assertEquals(DAY, alarm(1).getIntervalMs());
		assertEquals(june(17, 12, 30), alarm(2).getTriggerAtMs());
		assertEquals(3 * DAY, alarm(2).getIntervalMs());
	}

	@Test
	public void claimRearmsBonusForTomorrow() {
		// call0(30) sets the start server time. Storing that time under TAG_BONUS_TIME, and then
		// calling call0(21), must move alarm 1 to 12:30 on the next day.
		PlatformUtils.call0(30);
		settings.getPreferences().putLong(DailyBonusLayer.TAG_BONUS_TIME, PlatformDC.get().getStartServerTime());
		// Flushed before call0(21), which is expected to read the stored time.
		settings.flush();
		PlatformUtils.call0(21);
		assertEquals(june(16, 12, 30), alarm(1).getTriggerAtMs());
	}

	@Test
	public void switchCancelsAndRearms() {
		PlatformUtils.call0(20);
		settings.setNotification(false);
		// With notifications off, call0(31) must cancel both alarms; once they are turned back on,
		// the same call must schedule alarm 1 again.
		PlatformUtils.call0(31);
		assertNull(alarm(1));
		assertNull(alarm(2));
		settings.setNotification(true);
		PlatformUtils.call0(31);
		assertNotNull(alarm(1));
	}

	@Test
	public void receiverPostsNotificationThatOpensGame() {
		PlatformUtils.call0(20);
		// The saved intent of alarm 2 is passed to the receiver directly, as the system would pass
		// it when the alarm fires.
		new MyReceiver().onReceive(game, shadowOf(alarm(2).operation).getSavedIntent());
		NotificationManager manager = (NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE);
		// Looked up under id 2, the same number as the request code of the alarm that was
		// delivered.
		Notification n = shadowOf(manager).getNotification(2);
		assertEquals("Come back Hero! The world need you to Fight!", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// The channel that the notification names must have been registered.
		assertNotNull(manager.getNotificationChannel(n.getChannelId()));
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		// The content intent must name MainActivity as its target class.
		assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
	}

	@Test
	public void receiverOwnAlarmsShowTheirTextAndCancelAllStopsThem() {
		// Here the alarms come from MyReceiver.initNotification, not from a PlatformUtils call.
		MyReceiver.initNotification(game);
		new MyReceiver().onReceive(game, shadowOf(alarm(1).operation).getSavedIntent());
		NotificationManager manager = (NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(manager).getNotification(1);
		assertEquals("Come back Hero! The world need you to Fight!", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// cancelAll must leave no live alarm with request code 0 or 1.
		MyReceiver.cancelAll(game);
		assertNull(alarm(0));
		assertNull(alarm(1));
	}

	@Test
	public void buyReachesStoreAndGrantsNothing() {
		long coins = settings.getCoin();
		PlatformUtils.buyGoods(1);
		// The main looper is run until idle, so work posted to it is done before the log is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("purchases unavailable: goods 1", ShadowLog.getLogsForTag("Store").get(0).msg);
		// Neither the coins nor the ad-free flag may change when the purchase only logs.
		assertEquals(coins, settings.getCoin());
		assertFalse(settings.isAdFree());
	}

	@Test
	public void rateStartsMarket() {
		// call0(7) must start a view intent on the market URI for this package; the shadow records
		// the start and launches nothing.
		PlatformUtils.call0(7);
		Intent intent = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("market://details?id=" + game.getPackageName(), intent.getDataString());
	}

	@Test
	public void serverTimeReachesPlatformDCInLocalTime() {
		// The default zone is saved and restored in finally, because TimeZone.setDefault changes
		// it for the whole JVM and would carry into later tests.
		TimeZone zone = TimeZone.getDefault();
		// The stand-in's server answers the real clock, which Robolectric does not move.
		long now = System.currentTimeMillis() / 1000;
		// In GMT+05:00 the stored start time must be the current seconds plus 5 * 3600; with now
		// at 1000 it would read 19000.
		TimeZone.setDefault(TimeZone.getTimeZone("GMT+05:00"));
		try {
			// Set to 0 first, so the assertion can only pass on a value written by call0(30).
			PlatformDC.get().setStartServerTime(0);
			PlatformUtils.call0(30);
			// The 2-second delta covers the time the call takes.
			assertEquals(now + 5 * 3600, PlatformDC.get().getStartServerTime(), 2);
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void focusPausesAndResumesSound() throws Exception {
		final StringBuilder calls = new StringBuilder();
		// The anonymous subclass records pause and resume calls in order and replaces PlatformDC's
		// player through reflection.
		setPlayer(new SoundPlayer(settings) {
			@Override
			public synchronized void pauseAll() {
				calls.append("pause ");
			}

			@Override
			public synchronized void resumeAll() {
				calls.append("resume");
			}
		});
		// Losing and then regaining window focus must pause and then resume all sound, in that
		// order.
		controller.visible().windowFocusChanged(false).windowFocusChanged(true);
		assertEquals("pause resume", calls.toString());
	}

	@Test
	public void answersAdShowingAndFocus() {
		// Focus is given first, so the checks start from a focused window.
		controller.visible().windowFocusChanged(true);
		assertFalse(PlatformUtils.isShowingFullAd());
		// The argument does not override the window state here: false still gives true while the
		// window is focused, and true gives false after focus is lost.
		assertTrue(PlatformUtils.isFocused(false));
		controller.windowFocusChanged(false);
		assertFalse(PlatformUtils.isFocused(true));
	}
}
