/*
 * Handles incoming Firebase Cloud Messaging messages and token refreshes. onMessageReceived first
 * makes sure the notification channel exists and publishes any "actions" JSON to the application's
 * event holder. It then splits by sender: messages from the configured sender whose "source" is
 * "modo-communicate" become system notifications that open NotificationActivity, with a group
 * summary once four or more are showing. Every other message is rebroadcast locally to the current
 * activity. notificationId supplies both the notification id and the pending-intent request code,
 * and every Throwable in onMessageReceived is rethrown unchanged through sneakyThrow.
 */
package welbemex.tordelor.notifications;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.firebase.messaging.FirebaseMessagingService;

import com.google.firebase.messaging.RemoteMessage;
import com.squareup.picasso.Picasso;

import edu.ksom.webmobile.R;

import app.utils.AppExtensionsKt;
import app.plugin.event.EntryToPairMapper;
import app.plugin.event.EventHolder;
import app.launch.LinkChecker;
import app.launch.RequestCodes;
import app.launch.ResultCodes;
import app.renvitro.RenviTroCreator;
import app.renvitro.RenviTroImpl;
import app.preferences.AppPreferences;

import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.CRC32;

import welbemex.tordelor.activity.NotificationActivity;
import welbemex.tordelor.application.TordelorApplication;

public class TordelorFirebaseListenerService extends FirebaseMessagingService {
	public static final String TAG = TordelorFirebaseListenerService.class.getSimpleName();

	/**
	 * We prefer to use the id supplied with the push notification.  If this is not available
	 * we create our own hash from the notification body, URL and the current time.
	 */
	public static int notificationId(RemoteMessage remoteMessage) {
		Map<String, String> data = remoteMessage.getData();
		String notificationId = data.get("id");

		if(notificationId != null && !TextUtils.isEmpty(notificationId)) {
			// A numeric id is used as is, so a repeated id replaces the earlier notification; a
			// non-numeric id makes Integer.valueOf throw NumberFormatException, which propagates
			// to the caller.
			return Integer.valueOf(notificationId);
		} else {
			String body = data.get("body");
			String url = data.get("url");
			CRC32 crc32 = new CRC32();
			// Missing body or url become empty strings and the current time in milliseconds is
			// appended, so two identical payloads hashed at different moments usually get
			// different ids.
			String key =
					(TextUtils.isEmpty(body) ? "" : body) +
							(TextUtils.isEmpty(url) ? "" : url) +
							(System.currentTimeMillis());

			crc32.update(key.getBytes());
			// CRC32 yields 0 to 2^32-1 in a long and the cast keeps the low 32 bits, so for
			// example 0xFFFFFFFF becomes -1 and any value of 2^31 or more turns negative.
			return (int) crc32.getValue();
		}

	}

	/**
	 * Steps run in a fixed order: channel, actions, then either the notification path or the
	 * broadcast path, all inside one try so any Throwable leaves through sneakyThrow.
	 */
	@Override public void onMessageReceived(RemoteMessage remoteMessage){
		try {
			// Make sure the notification channel exists
			ensureNotificationChannel();

			// The 'from' key contains the sender id
			String from = remoteMessage.getFrom();

			// defaults to null
			String source = null;

			// source stays null when absent, which sends the message down the broadcast branch
			// below.
			if(remoteMessage.getData() != null && remoteMessage.getData().containsKey("source")){
				source = remoteMessage.getData().get("source");
			}

			// If the payload contains actions, parse them into a map and store them
			if(remoteMessage.getData()!=null && remoteMessage.getData().containsKey("actions")){
				EventHolder eventHolder = TordelorApplication.instance.configWrapper;
				String actionsJson = remoteMessage.getData().get("actions");
				// Each top-level field of the actions JSON becomes a Kotlin pair via
				// EntryToPairMapper, and the LinkedHashMap keeps the payload's field order; a
				// non-object node yields no fields, so an empty map is published.
				Iterator<Map.Entry<String, JsonNode>> fields = AppExtensionsKt.parseJsonTree(actionsJson).fields();
				Map actions = new LinkedHashMap<>();
				while (fields.hasNext()) {
					kotlin.Pair pair = EntryToPairMapper.INSTANCE.invoke(fields.next());
					actions.put(pair.getFirst(), pair.getSecond());
				}
				// Subscribers receive a read-only copy rather than the mutable map built above.
				Map readOnlyActions = kotlin.collections.MapsKt.toMap(actions);
				eventHolder.getEvent().publish(readOnlyActions);
			}

			// Both conditions must hold; a message from the configured sender with any other or no
			// source is broadcast locally instead of shown.
			if (TordelorApplication.getGcmSenderId().equals(from) && source!=null && source.equals("modo-communicate")) {

				// Use the supplied id, or derive one from the payload
				int id = notificationId(remoteMessage);

				// Build a notification that the OS can render.
				String tordelorUrl = TordelorApplication.getTordelorUrl();

				// The channel id is the Tordelor URL, the same id ensureNotificationChannel
				// creates, which is why that method runs at the start.
				NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, tordelorUrl);

				// Messages with a title get a notification built from the payload title, body, etc.
				if(LinkChecker.hasTitle(remoteMessage)){
					Map<String, String> data = remoteMessage.getData();
					String title = data.get("title");
					String body = data.get("body");
					String url = data.get("url");

					Intent intent2 = new Intent(this, NotificationActivity.class);
					// Without a url, open the message center
					if (TextUtils.isEmpty(url)) {
						// The message-center link needs RenviTroCreator's app and base URLs; if
						// either is null a checked Exception aborts this message via sneakyThrow
						// before anything is posted.
						if (!(RenviTroCreator.getAppUrl != null && RenviTroCreator.getBaseUrl != null)) {
							throw new Exception("RenviTroCreator.init() must be called before calling create()");
						}
						intent2.putExtra("url", new RenviTroImpl("kgo://web/tordelor_message_center",
								RenviTroCreator.getAppUrl, RenviTroCreator.getBaseUrl, RenviTroCreator.getApplicationId).getModule());
					}
					// With a payload id this equals id; without one it is hashed again with a
					// fresh timestamp and can differ from id. FLAG_UPDATE_CURRENT makes a matching
					// request code reuse the pending intent with the new url extra.
					int requestCode = notificationId(remoteMessage);
					if (!TextUtils.isEmpty(url)) {
						intent2.putExtra("url", url);
					}

					PendingIntent contentIntent = PendingIntent.getActivity(this, requestCode, intent2, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
					notificationBuilder.setContentTitle(title);
					notificationBuilder.setContentText(body);
					notificationBuilder.setSmallIcon(R.drawable.notification_icon);
					notificationBuilder.setTicker(title);
					notificationBuilder.setContentIntent(contentIntent);
					notificationBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
					notificationBuilder.setAutoCancel(true);
					// Group "1" is shared with the summary notification posted below.
					notificationBuilder.setGroup("1");

					// Fetch the image, if there is one
					Bitmap bitmap = null;
					String image_url = data.get("image_url");
					if (image_url != null) {
						try {
							// Picasso's get() loads synchronously and blocks this thread; an
							// IOException is only printed and leaves bitmap null, so the text
							// style is used instead.
							bitmap = Picasso.get().load(image_url).get();
						} catch (IOException e) {
							e.toString();
							e.printStackTrace();
						}
					}

					// Notification styling: big picture with custom views, or big text
					if (bitmap != null) {
						RemoteViews compactView = new RemoteViews(getPackageName(),
								R.layout.notification_big_picture_and_text_compact);
						RemoteViews expandedView = new RemoteViews(getPackageName(),
								R.layout.notification_big_picture_and_text_expanded);
						compactView.setTextViewText(R.id.body, body);
						compactView.setTextViewText(R.id.title, title);
						expandedView.setTextViewText(R.id.body, body);
						expandedView.setTextViewText(R.id.title, title);
						expandedView.setImageViewBitmap(R.id.big_picture, bitmap);
						// DecoratedCustomViewStyle keeps the system header around both custom
						// layouts; only the expanded one carries the picture.
						NotificationCompat.Style style = new NotificationCompat.DecoratedCustomViewStyle();
						notificationBuilder.setStyle(style);
						notificationBuilder.setCustomContentView(compactView);
						notificationBuilder.setCustomBigContentView(expandedView);
					} else if (body != null) {
						NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
						bigTextStyle.bigText(body);
						notificationBuilder.setStyle(bigTextStyle);
					}
				}
				// Any exception while building or posting is swallowed, so the summary step still
				// runs; a message without a title reaches here with no title, text or icon set by
				// this code.
				try {
					NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
					if (manager != null) {
						// post the notification
						manager.notify(id, notificationBuilder.build());
					}
				} catch (Exception e) {
					e.toString();
				}
				int push_code = RequestCodes.DEFAULT;

				// Avoid piling up notifications in the notification center
				if (LinkChecker.hasTitle(remoteMessage)) {
					NotificationManager manager2 = (NotificationManager) TordelorApplication.instance.getSystemService(Context.NOTIFICATION_SERVICE);
					// If 4 or more notifications are in the Android Notification Center, then
					// post a summary notification that opens the message center.
					if (manager2 != null && manager2.getActiveNotifications().length >= 4) {

						Intent intent2 = new Intent(this, NotificationActivity.class);
						if (!(RenviTroCreator.getAppUrl != null && RenviTroCreator.getBaseUrl != null)) {
							throw new Exception("RenviTroCreator.init() must be called before calling create()");
						}
						intent2.putExtra("url", new RenviTroImpl("kgo://web/tordelor_message_center",
								RenviTroCreator.getAppUrl, RenviTroCreator.getBaseUrl, RenviTroCreator.getApplicationId).getModule());
						intent2.getStringExtra("url");

						// The fixed request code 1 and notification id 1 mean each new summary
						// replaces the previous one rather than adding another.
						PendingIntent pIntent = PendingIntent.getActivity(this, 1, intent2, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
						NotificationCompat.Builder notificationBuilder2 = new NotificationCompat.Builder(TordelorApplication.instance, TordelorApplication.getTordelorUrl());
						notificationBuilder2.setContentTitle(AppPreferences.getNotificationTitle());
						notificationBuilder2.setSmallIcon(R.drawable.notification_icon);
						notificationBuilder2.setContentIntent(pIntent);
						notificationBuilder2.setPriority(NotificationCompat.PRIORITY_MAX);
						notificationBuilder2.setAutoCancel(true);
						notificationBuilder2.setGroup("1");
						notificationBuilder2.setGroupSummary(true);
						try {
							manager2.notify(1, notificationBuilder2.build());
						} catch (Exception e) {
							e.toString();
						}
					}
				}
			} else {
				// The intent action is the sender id, so receivers must register for that string;
				// each data entry becomes a string extra.
				Intent intent = new Intent(from);

				// Send the payload to a local broadcast receiver
				int request_code = ResultCodes.DEFAULT;
				if (!remoteMessage.getData().isEmpty()) {
					Map<String, String> payload = remoteMessage.getData();
					if (!payload.isEmpty()) {
						Bundle bundle = new Bundle();
						for (Map.Entry<String, String> entry : payload.entrySet()) {
							bundle.putString(entry.getKey(), entry.getValue());
						}
						intent.putExtras(bundle);
					}
				}

				androidx.appcompat.app.AppCompatActivity currentActivity = TordelorApplication.instance.currentActivity;
				// With no current activity the broadcast is dropped and nothing is queued.
				if (currentActivity != null) {
					androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(currentActivity).sendBroadcast(intent);
				}
			}
		} catch (Throwable th) {
			throw sneakyThrow(th);
		}
	}

	/**
	 * Stores the refreshed token under "notifications.gcm.token" in AppPreferences, then makes
	 * sure the channel exists.
	 */
	@Override
	public void onNewToken(String token) {
		AppPreferences.putString("notifications.gcm.token", token);

		ensureNotificationChannel();
	}

	/**
	 * Ensure the app builds a compliant firebase notification channel
	 */
	public void ensureNotificationChannel() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
			// notification channels exist from Android O (api 26)
			return;
		}

		NotificationManager notificationManager =
				(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		// An existing channel means an early return; its id is the same Tordelor URL the
		// notification builders use.
		String channelId = TordelorApplication.getTordelorUrl();
		if (notificationManager!=null && notificationManager.getNotificationChannel(channelId) != null) {
			return;
		}

		String channelName = getString(R.string.channel_name);

		// High importance, lights, vibration and badge apply when the channel is first created,
		// since an existing channel keeps its own settings.
		NotificationChannel mChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
		mChannel.enableLights(true);
		mChannel.setLightColor(Color.WHITE);
		mChannel.enableVibration(true);
		mChannel.setShowBadge(true);

		if (notificationManager!=null) {
			notificationManager.createNotificationChannel(mChannel);
		}
	}

	// Rethrows any throwable, checked or not, without wrapping it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// T is inferred as RuntimeException at the call site, so checked exceptions pass out of
		// onMessageReceived, which cannot declare them; the return type lets callers write throw
		// sneakyThrow(th).
		throw (T) thrown;
	}
}
