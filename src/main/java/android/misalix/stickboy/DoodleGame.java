/*
 * Base game activity that publishes itself through a static reference when created, so static
 * helpers can reach it from game code. Those helpers post window and store-page work to the UI
 * thread. setNotification and cancelNotification manage repeating wake-up alarms that broadcast to
 * MyReceiver, each keyed by an id. callPlatform is the entry point for numbered requests, and here
 * it handles only a purchase result.
 */
package android.misalix.stickboy;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.misalix.platform.Platform;
import com.misalix.stickboy.newworld.ui.ShopScreen;

public class DoodleGame extends AndroidApplication implements Platform {
	/**
	 * Null until onCreate runs, and every static helper below dereferences it without a check.
	 */
	public static DoodleGame mainActivity = null;

	public static DoodleGame get() {
		return mainActivity;
	}

	@Override
	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mainActivity = this;
	}

	public static void myFinish() {
		DoodleGame.get().finish();
	}

	/**
	 * Window flags may only be changed on the UI thread, so the change is posted there.
	 */
	public static void KeepScreenOn(final boolean on) {
		final DoodleGame g = DoodleGame.get();
		g.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (on) {
					g.getWindow().addFlags(
							android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				} else {
					g.getWindow().clearFlags(
							android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				}
			}

		});
	}
	
	public static void rate() {
		final DoodleGame g = DoodleGame.get();
		g.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Starting the market page throws if no installed app handles the URI, and the
				// exception is caught and only printed.
				try {
					final Uri uri = Uri.parse("market://details?id=" + DoodleGame.get().getPackageName());
					final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					DoodleGame.get().startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * The id is also the PendingIntent request code, so each id owns one alarm. A second call with
	 * the same id replaces the earlier alarm, and FLAG_UPDATE_CURRENT replaces its extras.
	 * startTime is wall-clock milliseconds.
	 */
	protected void setNotification(int id, String msg, long startTime, long interval){
        AlarmManager manager = (AlarmManager)getSystemService(Activity.ALARM_SERVICE);
        Intent intent = new Intent(this, MyReceiver.class).setAction(MyReceiver.class.getName());
        intent.putExtra("id", id);
        intent.putExtra("title", "Stickman Fight");
        intent.putExtra("msg", msg);
        manager.setRepeating(AlarmManager.RTC_WAKEUP, startTime, interval,
                PendingIntent.getBroadcast(this, id, intent, PendingIntent.FLAG_UPDATE_CURRENT));
	}
	
    public void cancelNotification(int id) {
        AlarmManager alarmManager = (AlarmManager) getSystemService(Activity.ALARM_SERVICE);
        Intent intent = new Intent(this, MyReceiver.class).setAction(MyReceiver.class.getName());
        // Intent matching ignores extras, so this rebuilt intent with the same action, receiver
        // and request code finds the alarm that setNotification set.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, id, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        alarmManager.cancel(pendingIntent);
    }

	protected void buyOk(int idx) {
		ShopScreen.onSuccess(idx);
	}
	
	@Override
	public void callPlatform(int code, Bundle bundle) {
		switch(code) {
		case 9: // buy
			buyOk(bundle.i);
			break;
		default:
			break;		
		}
	}

}
