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

import c.j.c.h_2;
import c.j.c.i_2;
import c.j.c.j;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.firebase.messaging.FirebaseMessagingService;

import d.d.c.k.b_2;
import d.h.a.t;

import e.e_2;
import e.k.f_2;
import e.t.g_2;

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
	public static int notificationId(b_2 remoteMessage) {
		Map<String, String> data = remoteMessage.c();
		String notificationId = data.get("id");

		if(notificationId != null && !TextUtils.isEmpty(notificationId)) {
			return Integer.valueOf(notificationId);
		} else {
			String body = data.get("body");
			String url = data.get("url");
			CRC32 crc32 = new CRC32();
			String key =
					(TextUtils.isEmpty(body) ? "" : body) +
							(TextUtils.isEmpty(url) ? "" : url) +
							(System.currentTimeMillis());

			// getBytes uses the platform default charset, so non-ASCII text hashes according to
			// the device encoding.
			crc32.update(key.getBytes());
			// The CRC32 value runs from 0 to 2^32-1, and the int cast can make it negative, e.g.
			// 0xFFFFFFFF becomes -1. Android accepts any int as a notification id.
			return (int) crc32.getValue();
		}

	}

	@Override public void e(b_2 remoteMessage){
		try {
			// Make sure the notification channel exists
			ensureNotificationChannel();

			// The 'from' key contains the sender id
			String from = remoteMessage.f.getString("from");

			// defaults to null
			String source = null;

			if(remoteMessage.c() != null && remoteMessage.c().containsKey("source")){
				source = remoteMessage.c().get("source");
			}

			// If the payload contains actions, parse them into a map and store them
			if(remoteMessage.c()!=null && remoteMessage.c().containsKey("actions")){
				// Actions are stored for every message, before the sender check, so a message from
				// any sender updates them.
				EventHolder eventHolder = TordelorApplication.instance.configWrapper;
				String actionsJson = remoteMessage.c().get("actions");
				Iterator<Map.Entry<String, JsonNode>> fields = AppExtensionsKt.parseJsonTree(actionsJson).fields();
				g_2 pairs = d.d.d.q.a.g_2.m0(d.d.d.q.a.g_2.i(fields), EntryToPairMapper.INSTANCE);
				// A LinkedHashMap keeps the actions in the order the JSON fields appeared.
				Map actions = new LinkedHashMap<>();
				e.t.k transformed = (e.t.k) pairs;
				Iterator iterator = transformed.a.iterator();
				while (iterator.hasNext()) {
					e_2 pair = (e_2) transformed.b.o(iterator.next());
					actions.put(pair.f, pair.g);
				}
				Map readOnlyActions = f_2.z(actions);
				eventHolder.event.update(readOnlyActions);
			}

			// Only messages from the configured sender with source "modo-communicate" are posted
			// as system notifications. Everything else is rebroadcast locally. A null "from" is
			// handled because equals is called on the sender id.
			if (TordelorApplication.getGcmSenderId().equals(from) && source!=null && source.equals("modo-communicate")) {

				// Use the supplied id, or derive one from the payload
				int id = notificationId(remoteMessage);

				// Build a notification that the OS can render.
				String tordelorUrl = TordelorApplication.getTordelorUrl();

				// The channel id must match the one created in ensureNotificationChannel(). From
				// Android O on, a notification posted to a missing channel is not shown.
				AppCompatActivity notificationBuilder = new AppCompatActivity(this, tordelorUrl);

				// Messages with a title get a notification built from the payload title, body, etc.
				if(LinkChecker.hasTitle(remoteMessage)){
					Map<String, String> data = remoteMessage.c();
					String title = data.get("title");
					String body = data.get("body");
					String url = data.get("url");

					Intent intent2 = new Intent(this, NotificationActivity.class);
					// Without a url, open the message center
					if (TextUtils.isEmpty(url)) {
						if (!(RenviTroCreator.getAppUrl != null && RenviTroCreator.getBaseUrl != null)) {
							// This checked exception reaches the outer catch and is rethrown, so
							// the message is not posted.
							throw new Exception("RenviTroCreator.init() must be called before calling create()");
						}
						intent2.putExtra("url", new RenviTroImpl("kgo://web/tordelor_message_center",
								RenviTroCreator.getAppUrl, RenviTroCreator.getBaseUrl, RenviTroCreator.getApplicationId).getModule());
					}
					// A distinct request code keeps each notification's PendingIntent separate.
					// Extras are not compared when matching PendingIntents, so reusing one code
					// with FLAG_UPDATE_CURRENT would overwrite an earlier notification's url.
					int requestCode = notificationId(remoteMessage);
					if (!TextUtils.isEmpty(url)) {
						intent2.putExtra("url", url);
					}

					PendingIntent contentIntent = PendingIntent.getActivity(this, requestCode, intent2, PendingIntent.FLAG_UPDATE_CURRENT);
					notificationBuilder.e(title);
					notificationBuilder.d(body);
					notificationBuilder.w.icon = R.drawable.notification_icon;
					notificationBuilder.g(title);
					notificationBuilder.g = contentIntent;
					notificationBuilder.j = 2;
					notificationBuilder.c(true);
					notificationBuilder.m = "1";

					// Fetch the image, if there is one
					Bitmap bitmap = null;
					String image_url = data.get("image_url");
					if (image_url != null) {
						try {
							// The image download blocks this thread. On an IOException the bitmap
							// stays null and the big-text style is used instead.
							bitmap = t.e().f(image_url).b();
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
						c.j.c.k style = new j();
						if (notificationBuilder.l != style) {
							notificationBuilder.l = style;
							style.g(notificationBuilder);
						}
						notificationBuilder.s = compactView;
						notificationBuilder.t = expandedView;
					} else if (body != null) {
						AlertDialog bigTextStyle = new AlertDialog();
						bigTextStyle.h(body);
						if (notificationBuilder.l != bigTextStyle) {
							notificationBuilder.l = bigTextStyle;
							bigTextStyle.g(notificationBuilder);
						}
					}
				}
				// Failures while posting are swallowed, and the message is then silently not
				// shown.
				try {
					NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
					if (manager != null) {
						// post the notification
						manager.notify(id, notificationBuilder.a());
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

						// The summary always uses id 1 and request code 1, so a new summary
						// replaces the previous one instead of stacking. A payload "id" of 1
						// shares the same slot.
						PendingIntent pIntent = PendingIntent.getActivity(this, 1, intent2, PendingIntent.FLAG_UPDATE_CURRENT);
						AppCompatActivity notificationBuilder2 = new AppCompatActivity(TordelorApplication.instance, TordelorApplication.getTordelorUrl());
						notificationBuilder2.e(AppPreferences.getNotificationTitle());
						notificationBuilder2.w.icon = R.drawable.notification_icon;
						notificationBuilder2.g = pIntent;
						notificationBuilder2.j = 2;
						notificationBuilder2.c(true);
						notificationBuilder2.m = "1";
						notificationBuilder2.n = true;
						try {
							manager2.notify(1, notificationBuilder2.a());
						} catch (Exception e) {
							e.toString();
						}
					}
				}
			} else {
				Intent intent = new Intent(from);

				// Send the payload to a local broadcast receiver
				int request_code = ResultCodes.DEFAULT;
				if (!remoteMessage.c().isEmpty()) {
					Map<String, String> payload = remoteMessage.c();
					if (!payload.isEmpty()) {
						Bundle bundle = new Bundle();
						for (Map.Entry<String, String> entry : payload.entrySet()) {
							bundle.putString(entry.getKey(), entry.getValue());
						}
						intent.putExtras(bundle);
					}
				}

				// The broadcast is only sent while an activity is current; otherwise the payload
				// is dropped.
				androidx.appcompat.app.AppCompatActivity currentActivity = TordelorApplication.instance.currentActivity;
				if (currentActivity != null) {
					c.u.a.a.a(currentActivity).b(intent);
				}
			}
		} catch (Throwable th) {
			// The original Throwable is rethrown unwrapped, because this override cannot declare
			// checked exceptions.
			throw sneakyThrow(th);
		}
	}

	@Override
	public void g(String token) {
		// The token is stored under "notifications.gcm.token" for later registration.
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

		String channelId = TordelorApplication.getTordelorUrl();
		// The channel is created only once. Android keeps a channel's importance, lights and
		// vibration after creation, so changing them below does not affect installs that already
		// have it.
		if (notificationManager!=null && notificationManager.getNotificationChannel(channelId) != null) {
			return;
		}

		String channelName = getString(R.string.channel_name);

		NotificationChannel mChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
		mChannel.enableLights(true);
		mChannel.setLightColor(Color.WHITE);
		mChannel.enableVibration(true);
		mChannel.setShowBadge(true);

		// If no NotificationManager is available, no channel is created.
		if (notificationManager!=null) {
			notificationManager.createNotificationChannel(mChannel);
		}
	}

	// Rethrows any throwable, checked or not, without wrapping it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
