/*
 * Handles Firebase Cloud Messaging callbacks. When a message arrives, onMessageReceived takes a
 * flight key or an offer key from the data payload, picks a matching channel and passes that
 * single extra to showNotification. showNotification posts a notification that reopens
 * MainActivity with the extra. When the token changes, onNewToken stores it in AuthPrefs, writes
 * it under the signed-in user's database records, subscribes to the fixed topics and sends a local
 * registrationComplete broadcast. Messages carrying neither key are logged, but no notification is
 * shown.
 */
package au.com.bravarel.perthairport.messaging;

import android.app.PendingIntent;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import au.com.bravarel.perthairport.MainActivity;
import au.com.perthairport.perthairport.R;

import app.airport.FirebaseHelper;
import preferences.AuthPrefs;

import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class FcmService extends FirebaseMessagingService {
	private static final String TAG = "FcmService";

	/**
	 * Topics joined on each token refresh; a name added here is subscribed to the next time
	 * onNewToken runs.
	 */
	private static final String[] TOPICS = {"global", "offers"};

	/**
	 * Each subscription is asynchronous: the loop starts every request without waiting, and the
	 * only use of the outcome is one debug log line per topic.
	 */
	private void subscribeToTopics() {
		for (String topic : TOPICS) {
			FirebaseMessaging.getInstance().subscribeToTopic(topic)
					.addOnCompleteListener(task -> logSubscriptionResult(topic, task));
		}
	}

	private static void logSubscriptionResult(String topic, Task<Void> task) {
		String msg = "Subscribed to topic ";
		if (!task.isSuccessful()) {
			msg = "Error subscribing to topic ";
		}
		Log.d(TAG, msg + topic);
	}

	private void showNotification(String channel, Bundle data, String title, String msg) {
		Intent intent = new Intent(this, MainActivity.class);
		// With SINGLE_TOP, a MainActivity already at the top of the task is reused and gets the
		// extras through onNewIntent instead of a new instance being created.
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		if (data != null) {
			intent.putExtras(data);
		}
		// The notification's ID is also its request code, so each one keeps its own extras.
		int id = (int) System.nanoTime();
		// ONE_SHOT lets the pending intent fire only once, and IMMUTABLE stops the receiving side
		// from filling in or altering the intent.
		PendingIntent pendingIntent = PendingIntent.getActivity(
				this,
				id,
				intent,
				PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE
		);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channel)
				.setSmallIcon(R.drawable.ic_notification)
				.setColor(getResources().getColor(R.color.notification_background))
				.setContentTitle(title)
				.setContentText(msg)
				.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
				.setContentIntent(pendingIntent)
				.setAutoCancel(true);

		NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
		notificationManager.notify(id, builder.build());
	}

	private void sendPushToken(String token) {
		String userId = AuthPrefs.getUserId();
		// Without a user ID there is no record to write to, so the token is kept only in
		// AuthPrefs, which onNewToken sets before calling this.
		if (userId == null) {
			Log.d(TAG, "Not setting FCM token, because user ID is null.");
			return;
		}
		// The same push_token field is written under both nodes, once for each node; the node name
		// plus a %s placeholder goes to FirebaseHelper.getReference with the user ID.
		String[] nodes = {"userdata", "users"};
		for (String node : nodes) {
			FirebaseHelper.setValue(FirebaseHelper.getReference(node + "/%s", userId), "push_token", token);
		}
	}

	@Override
	public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
		Map<String, String> data = remoteMessage.getData();
		Log.d(TAG, String.format("Received notification: %s", data.toString()));
		RemoteMessage.Notification notification = remoteMessage.getNotification();
		// A data-only message has no notification part: its notification has no title or text.
		String title = notification != null ? notification.getTitle() : null;
		String body = notification != null ? notification.getBody() : null;
		// flight_key is checked first, so a message carrying both keys becomes a flight notice,
		// and only flight_key reaches the extras.
		String flightKey = data.get("flight_key");
		String offerKey = data.get("offer_key");
		Bundle extrasBundle = new Bundle();
		if (flightKey != null) {
			Log.d(TAG, String.format("Notification from %s for flight %s: %s", remoteMessage.getFrom(), flightKey, body));
			String channel = "channel_flight_info";
			extrasBundle.putString("flight_key", flightKey);
			showNotification(channel, extrasBundle, title, body);
		} else if (offerKey != null) {
			Log.d(TAG, String.format("Notification from %s for offer %s: %s", remoteMessage.getFrom(), offerKey, body));
			String channel = "channel_promotions";
			extrasBundle.putString("offer_key", offerKey);
			showNotification(channel, extrasBundle, title, body);
		}
	}

	@Override
	public void onNewToken(@NonNull String token) {
		// Stays false only when a step below throws; it is also true when sendPushToken skipped
		// the write because there was no user ID.
		boolean sentTokenToServer = false;
		try {
			Log.i(TAG, "FCM Registration Token received");

			AuthPrefs.setPushToken(token);
			sendPushToken(token);
			subscribeToTopics();
			sentTokenToServer = true;
		} catch (Exception e) {
			Log.e(TAG, "Failed to complete token refresh.", e);
		}

		// Notify that registration has completed.
		Intent registrationComplete = new Intent("registrationComplete");
		// Receivers registered with LocalBroadcastManager for registrationComplete read this flag;
		// the broadcast is sent whether or not the steps above succeeded.
		registrationComplete.putExtra("sentTokenToServer", sentTokenToServer);
		LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
	}
}
