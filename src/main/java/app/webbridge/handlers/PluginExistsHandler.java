/*
 * Answers whether a native plugin is registered for the request's command and, if so, what it
 * supports. The plugin is looked up by command and requested version through RenviTroFactory. A
 * static supportedCapabilities method on the plugin's activity class is then called by reflection,
 * and its map is copied into the JSON sent to the page. A missing plugin produces a 404
 * ParcelableError instead.
 */
package app.webbridge.handlers;

import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import app.dialogs.VersionUtils;
import app.error.AppError;
import app.error.ParcelableError;
import app.renvitro.LinkInfo;
import app.renvitro.RenviTroFactory;
import app.nav2.ItemSelector;
import app.nav2.LinkTarget;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PluginExistsHandler extends WebBridgeHandler {
    public static final String TAG = "k";

    public PluginExistsHandler(LinkInfo request, AppCompatActivity activity, JavaScriptCallbackListener chromeClientListener) {
        super(request, activity, chromeClientListener);
    }

    /**
     * Looks up the requested plugin and returns its supported capabilities,
     * or a 404 error if the plugin is not found.
     */
    @Override
    public void execute() {
        AppCompatActivity baseActivity = this.activityRef.get();
        JavaScriptCallbackListener javaScriptCallbackListener = this.webBridgeRef.get();
        if (baseActivity == null || javaScriptCallbackListener == null) {
            Log.w(TAG, "chrome client activity reference is null");
            return;
        }
        List<String> versions;
        String version;
        // The version is the last value of the _renvitro_version header, so repeated headers use
        // the latest one. With no header or an empty list, it defaults to "1".
        if (this.headers.containsKey("_renvitro_version") && (versions = this.headers.get("_renvitro_version")) != null && !versions.isEmpty()) {
            version = versions.get(versions.size() - 1);
        } else {
            version = "1";
        }
        LinkTarget target = (ItemSelector) RenviTroFactory.findTarget(VersionUtils.trimChars(this.command, "/"), version);
        Map<String, Object> capabilities = null;

        if (target != null) {
            try {
                // invoke(null) works only for a public, no-argument, static method. Any failure,
                // such as a missing method, a non-static one, or a thrown exception, gives an
                // empty map, so the page gets {} rather than an error.
                Method method = target.activityClass.getMethod("supportedCapabilities", new Class[0]);

                Object o = method.invoke(null);
                // A return value that is not a Map leaves capabilities null, which is turned into
                // an empty map below.
                if (o instanceof Map) {
                    capabilities = (Map)o;
                }
            } catch (Exception e) {
                capabilities = new HashMap<>(0);
            }
            if (capabilities == null) {
                capabilities = new HashMap<>(0);
            }

            JSONObject json = new JSONObject();

            for (Map.Entry<String, Object> entry : capabilities.entrySet()) {
                try {
                    // Values JSONObject refuses, such as a NaN double, are stored as
                    // JSONObject.NULL so the key is still reported.
                    json.put(entry.getKey(), entry.getValue());
                } catch (JSONException jsonEx) {
                    try {
                        json.put(entry.getKey(), JSONObject.NULL);
                    } catch (JSONException innerEx) {
                        innerEx.printStackTrace();
                    }
                    Log.e(TAG, "Capability structure is not valid for key: " + entry.getKey());
                }
            }

            javaScriptCallbackListener.onPayload(new JavaScriptCallbackPayload(this.callbackId, json));
        } else {
            // A missing plugin is reported with code 404 and an empty detail string.
            AppError error = new ParcelableError(404, "Plugin not found", "");
            javaScriptCallbackListener.onPayload(new JavaScriptCallbackPayload(this.callbackId, null, error));
        }
    }
}
