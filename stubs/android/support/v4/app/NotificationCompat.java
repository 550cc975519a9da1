// Stand-in for android.support.v4.app.NotificationCompat of the Android support library (support-compat), over
// android.app.Notification.Builder. Unlike the served one's Builder(Context), it gives the notification a channel
// on API 26+, without which the system drops it.
package android.support.v4.app;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

public class NotificationCompat {
	private static final String CHANNEL_ID = "reminders";

	public static class Builder {
		private final Notification.Builder builder;

		public Builder(Context context) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
				// This runs for every Builder, but Android keeps one channel per id, so creating
				// reminders again adds no duplicate channel.
				manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Reminders", NotificationManager.IMPORTANCE_DEFAULT));
				builder = new Notification.Builder(context, CHANNEL_ID);
			} else {
				builder = new Notification.Builder(context);
			}
		}

		public Builder setSmallIcon(int icon) {
			builder.setSmallIcon(icon);
			return this;
		}

		public Builder setContentIntent(PendingIntent intent) {
			builder.setContentIntent(intent);
			return this;
		}

		public Builder setContentTitle(CharSequence title) {
			builder.setContentTitle(title);
			return this;
		}

		public Builder setContentText(CharSequence text) {
			builder.setContentText(text);
			return this;
		}

		public Notification build() {
			return builder.build();
		}
	}
}
