/*
 * Registers or unregisters this device for push messages with the site's messaging module. The
 * constructor always sends platform=android; register also sends the stored token and the package
 * name, and device_id and pass_key are added whenever they are stored. canRegister turns false
 * when there is no module id, or for register with no token, in which case a token is requested
 * from Firebase and a fresh register request is fetched once it arrives. fetch checks canRegister
 * and the stored values each action needs before handing off to ServerRequest.fetch.
 * handleResponse saves device_id and pass_key after a register reply, or forgets the module id
 * after an empty unregister reply.
 */
package app.network.page;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import app.notify.RegistrationCache;
import app.preferences.AppPreferences;
import app.site.SiteConfig;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import welbemex.tordelor.application.TordelorApplication;

public class PushRegistrationRequest extends ServerRequest
        implements SessionParser.SessionListener {


    public static final String TAG2 = "w";

    /**
     * "register" and "unregister" choose the behaviour. Any other value still reaches super.fetch,
     * and handleResponse returns false for it.
     */
    public String action;
    /**
     * fetch checks this first, so a request built without a module id or token never sends
     * anything.
     */
    public boolean canRegister = true;

    public PushRegistrationRequest(final Context context, String action) {
        // The module id may be null here; the URL then gets "null" in its path, but canRegister
        // below stops it from being sent.
        super(SiteConfig.getMessagingModuleId(), action);

        this.action = action;

        // Each parameter maps to a list holding a single value.
        HashMap<String, List<String>> params = new HashMap<>();
        ArrayList<String> list = new ArrayList<>();
        list.add("android");
        params.put("platform", list);


        if (this.action.equals("register")) {
            list = new ArrayList<>();
            // The token may still be null here; fetch refuses to send a register call in that
            // case.
            list.add(AppPreferences.getString("notifications.gcm.token", null));
            params.put("device_token", list);

            list = new ArrayList<>();
            list.add(context.getPackageName());
            params.put("app_id", list);
        }

        String deviceId = AppPreferences.getString("notifications.device_id", null);

        if (!TextUtils.isEmpty(deviceId)) {
            list = new ArrayList<>();
            list.add(deviceId);
            params.put("device_id", list);
        }

        String passKey = AppPreferences.getString("notifications.pass_key", null);
        if (!TextUtils.isEmpty(passKey)) {
            list = new ArrayList<>();
            list.add(passKey);
            params.put("pass_key", list);
        }
        this.params.setParams(params);


        if (SiteConfig.getMessagingModuleId() == null) {
            canRegister = false;
        } else if (this.action.equals("register")
                && AppPreferences.getString("notifications.gcm.token", null) == null) {
            canRegister = false;

            // fetch a token first; registration is retried once it arrives
            TordelorApplication app = TordelorApplication.instance;
            // If the application, the Firebase app, the instance or the current activity is
            // missing, no token is requested and this request is never sent.
            if (app != null) {
                FirebaseApp firebaseApp = app.firebaseApp;
                if (firebaseApp != null) {
                    FirebaseInstanceId instance = FirebaseInstanceId.getInstance(firebaseApp);
                    if (instance != null) {
                        Activity a = app.currentActivity;
                        if (a != null) {
                            Task<InstanceIdResult> task = instance.getInstanceId();
                            // The listener isn't bound to the activity, so a token arriving
                            // after the activity stops is stored too.
                            task.addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
                                @Override
                                public void onSuccess(final InstanceIdResult result) {
                                    AppPreferences.putString("notifications.gcm.token",
                                            result.getToken());

                                    // The token has just been stored, so the new request passes
                                    // the token check and does not ask Firebase again.
                                    new PushRegistrationRequest(app, "register").fetch();
                                }
                            });
                        }
                    }
                }
            }
        }
    }


    @Override
    public boolean handleResponse(JsonNode node) {

        switch (action) {
            case "register":

                String deviceId = null;

                JsonNode did = node.get("device_id");
                if (did != null && !did.isNull()) {
                    deviceId = did.asText();
                }

                String passKey = null;
                JsonNode pk = node.get("pass_key");
                if (pk != null && !pk.isNull()) {
                    passKey = pk.asText();
                }

                // The whole reply is saved and status 2 is set before the id check, so this
                // happens even when device_id or pass_key is missing.
                RegistrationCache cache = TordelorApplication.instance.settingsStore;
                String jsonResponse = node.toString();
                SharedPreferences.Editor editor = cache.getPrefs().edit();
                editor.putString("communicateSessionData", jsonResponse);
                editor.apply();
                cache.setStatus(2);

                // Both values must be present; they are the device_id and pass_key later register
                // and unregister calls send.
                if (deviceId != null && passKey != null) {
                    AppPreferences.putString("notifications.device_id", deviceId);
                    AppPreferences.putString("notifications.pass_key", passKey);
                    return true;

                } else {
                    Log.e(TAG2, "Error with Firebase device ID (" + (deviceId == null) + ") "
                            + "or pass key (" + (passKey == null) + ")");
                    return false;
                }

            case "unregister":
                // an empty response means the unregister succeeded
                boolean noError = (node.size() == 0);
                if (noError) {
                    // on successful unregistration, forget the module ID as well
                    SiteConfig.removeSavedString("MessagingModuleId");
                }
                return noError;

            default:
                // unknown request type
                return false;
        }
    }

    @Override
    public void fetch() {

        if (!canRegister) {
            return;
        }

        switch (action) {
            case "register":
                // The module id is checked again at send time, since it may have been removed
                // after the constructor ran.
                if (AppPreferences.getString("notifications.gcm.token", null) == null
                        || SiteConfig.getMessagingModuleId() == null) {
                    // we need a token and a module id
                    // to do a proper /register call
                    return;
                }
                break;

            case "unregister":
                // An unregister needs the module id plus the device_id and pass_key saved by an
                // earlier successful register.
                if (SiteConfig.getMessagingModuleId() == null
                        || AppPreferences.getString("notifications.device_id", null) == null
                        || AppPreferences.getString("notifications.pass_key", null) == null) {
                    Log.w(TAG2, "dropping unregister request");
                    return;
                }
                break;
        }

        // Any action other than these two passes straight through.
        super.fetch();
    }
}
