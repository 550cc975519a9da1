/*
 * Broadcast receiver that turns alarm broadcasts into status-bar notifications, plus static
 * helpers that schedule and cancel those alarms. Every alarm targets this receiver with the same
 * action and puts the notification id in the "id" extra. That id is also the PendingIntent request
 * code, so one id maps to one pending alarm. The helpers here set one-shot alarms, unlike
 * DoodleGame.setNotification, which sets repeating ones.
 */
package android.misalix.stickboy;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.facebook.R;
import com.misalix.stickboy.newworld.ui.DailyBonusLayer;

import java.util.Calendar;

public class MyReceiver extends BroadcastReceiver {
    public static final int MESSAGE_DAILY_BONUS = 0;
	public static final int MESSAGE_COME_BACK = 1;
	
    /**
     * Indexed by the MESSAGE_ constants: 0 is the daily bonus, 1 is come back.
     */
    String [] messages = {
    		"Daily Bonus is ready, come and Fight!",
    		"Come back Hero! The world need you to Fight!",
    };

    /**
     * Ids outside the table fall back to the daily bonus text; for example, ids 2 and 3 from add
     * both give entry 0.
     */
    String message(int id) {
    	if(id >= 0 && id < messages.length)
    		return messages[id];
    	else
    		return messages[0];
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
        Intent intent2 = new Intent(context, MainActivity.class);
        // All notifications share request code 0 with FLAG_UPDATE_CURRENT, so they resolve to one
        // PendingIntent that opens MainActivity.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent2, PendingIntent.FLAG_UPDATE_CURRENT);
        int id = intent.getIntExtra("id", 0);
        String title = "Stickman Fight";
        // The alarms set in this file carry only the id, so their text is taken from messages.
        String msg = intent.hasExtra("msg") ? intent.getStringExtra("msg") : message(id);
        mBuilder.setSmallIcon(R.drawable.abc_ratingbar_material).setContentIntent(contentIntent).setContentTitle(title).setContentText(msg);
        // The alarm id doubles as the notification id, so a later alarm with the same id replaces
        // the notification already shown.
        manager.notify(id, mBuilder.build());
        Log.i("Notification", "onReceive");
    }
    
	/**
	 * Same as onReceive, except the text always comes from messages.
	 */
	public void onReceive2(Context context, Intent intent) {
        NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
        Intent intent2 = new Intent(context, MainActivity.class);
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent2, PendingIntent.FLAG_UPDATE_CURRENT);
        int id = intent.getIntExtra("id", 0);
        String title = "Stickman Fight";
        String msg = message(id);
        mBuilder.setSmallIcon(R.drawable.abc_ratingbar_material).setContentIntent(contentIntent).setContentTitle(title).setContentText(msg);
        manager.notify(id, mBuilder.build());
        Log.i("Notification", "onReceive");
	}
	
	static final int FIRST = 1;
	static final int LAST = 3;
	/**
	 * Example: idx 1, 2 and 3 give 28, 52 and 76 hours.
	 */
	static int hour(int idx) {
		return idx * 24 + 4;
	}
	
	/**
	 * Sets three one-shot alarms, ids FIRST to LAST, at those hour offsets from now. Ids 1 and 2
	 * are the request codes MyDoodleGame uses for its own alarms, so setting one replaces the
	 * other with the same id.
	 */
	public static void add(Context context) {
        AlarmManager manager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        for (int i = FIRST; i <= LAST; i++) {
        	int h = hour(i);
        	System.out.printf("hour = %d, i=%d\n",h, i);
            // The product stays int until it is added to the long; the largest case, 76*3600*1000
            // = 273,600,000, fits in int.
            long time_ms = System.currentTimeMillis() + h*3600*1000;
            Intent intent = new Intent(context, MyReceiver.class).setAction(MyReceiver.class.getName());
            intent.putExtra("id", i);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, i, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            manager.set(AlarmManager.RTC_WAKEUP, time_ms, pendingIntent);
            Log.i("Notification", "send notify id=" + i);
	    }
	}
	
	public static void addNotification(Context context, long time, int id) {
		AlarmManager manager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, MyReceiver.class).setAction(MyReceiver.class.getName());
        intent.putExtra("id", id);
        // Because the request code is the id and FLAG_UPDATE_CURRENT is used, a repeat call with
        // the same id moves the existing alarm instead of adding one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        manager.set(AlarmManager.RTC_WAKEUP, time, pendingIntent);
	}
	
	
	public static void initNotification(Context context) {
		boolean claim = DailyBonusLayer.isClaimedToday();
		long ct = System.currentTimeMillis();
		Calendar c = Calendar.getInstance();
		int h = c.get(Calendar.HOUR_OF_DAY);
		int m = c.get(Calendar.MINUTE);
		// Seconds since local midnight, against which 45000 stands for 12:30:00.
		long sec = h*60*60 + m*60*1 + c.get(Calendar.SECOND);
		long db_time;
		long back_time;
		
		// Either way, the come-back alarm lands at 12:30 two days from today. At 14:00 (sec
		// 50400), the bonus is 81000 s away, at tomorrow's 12:30, with come-back a day after that.
		// At 10:00 unclaimed, the bonus is 9000 s away, at today's 12:30, with come-back two days
		// later. At exactly 12:30 unclaimed, the bonus fires at once.
		if (claim || sec > 45000) {
			// claimed or already past 12:30: bonus at 12:30 tomorrow
			long delta_sec = 86400 - sec + 45000;
			db_time = ct + delta_sec*1000;
			back_time = db_time + 86400 * 1000;
			
		} else {
			// not claimed and before 12:30: bonus at 12:30 today
			long delta_sec = 45000 - sec;
			db_time = ct + delta_sec * 1000;
			back_time = db_time + 2 * 86400 * 1000;
		}
		
		addNotification(context, db_time, MESSAGE_DAILY_BONUS);
		addNotification(context, back_time, MESSAGE_COME_BACK);
		
	}
	
	public static void cancelAll(Context context) {
		//Cancel all Click Notification
		NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Clears every notification this app has posted, not only those that came from alarms.
		manager.cancelAll();
		//Cancel Schedule Notification
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// Only request codes 0 and 1 are cancelled, matching initNotification; alarms with other
		// ids, such as 2 and 3 from add, stay scheduled.
		alarmManager.cancel(makePendingIntent(context ,MESSAGE_DAILY_BONUS, PendingIntent.FLAG_CANCEL_CURRENT));
		alarmManager.cancel(makePendingIntent(context, MESSAGE_COME_BACK, PendingIntent.FLAG_CANCEL_CURRENT));
	}
	
    /**
     * The extra takes no part in intent matching; the request code, receiver and action decide
     * which alarm this PendingIntent refers to.
     */
    public static PendingIntent makePendingIntent(Context context, int id, int flag){
    	return PendingIntent.getBroadcast(context, id,
                new Intent(context, MyReceiver.class).setAction(MyReceiver.class.getName()).putExtra("id", id), flag);
    }	
}
