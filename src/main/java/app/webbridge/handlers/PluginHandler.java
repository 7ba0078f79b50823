/*
 * Launches a native plugin activity for a web bridge "plugin" request and turns its activity
 * result into a callback payload. execute finds the plugin the same way the capability check does,
 * by trimmed command and _renvitro_version header. It then starts the plugin's activity through
 * the bridge listener, with an extra marking the launch as a bridge invocation. onActivityResult
 * maps each outcome to a payload: RESULT_OK with a JSON string in webbridge.plugin.result_data
 * gives success, RESULT_CANCELED gives a payload with only the callback id, and every other
 * outcome gives a ParcelableError carrying the result code.
 */
package app.webbridge.handlers;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import edu.ksom.webmobile.R;

import app.dialogs.VersionUtils;
import app.error.AppError;
import app.error.ParcelableError;
import app.renvitro.LinkInfo;
import app.renvitro.RenviTroFactory;
import app.nav2.ItemSelector;
import app.nav2.LinkTarget;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PluginHandler extends WebBridgeHandler {
    public static final String TAG = "l";

    public PluginHandler(LinkInfo request, AppCompatActivity activity, JavaScriptCallbackListener chromeClientListener) {
        super(request, activity, chromeClientListener);
    }

    @Override
    public void execute() {
        AppCompatActivity baseActivity = this.activityRef.get();
        JavaScriptCallbackListener chromeClientListener = this.webBridgeRef.get();
        if (baseActivity == null || chromeClientListener == null) {
            Log.w(TAG, "chrome client activity reference is null");
            return;
        }

        List<String> versions;
        String version;
        if (this.headers.containsKey("_renvitro_version") && (versions = this.headers.get("_renvitro_version")) != null && !versions.isEmpty()) {
            version = versions.get(versions.size() - 1);
        } else {
            version = "1";
        }
        LinkTarget item = (ItemSelector) RenviTroFactory.findTarget(VersionUtils.trimChars(this.command, "/"), version);

        if (item != null) {
            Intent intent = new Intent(baseActivity, item.activityClass);
            intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            // The plugin activity can check this extra to tell a bridge launch apart from other
            // launches.
            intent.putExtra("webbridge.plugin.did_invoke", true);
            chromeClientListener.launchIntent(intent, this, 999);
            item.activityClass.getSimpleName();
        } else {
            // report a missing plugin as an error result
            this.onActivityResult(404, null);
        }
    }

    @Override
    public void onActivityResult(int resultCode, Intent data) {
        AppCompatActivity activity = this.activityRef.get();
        JavaScriptCallbackListener chromeClientListener = this.webBridgeRef.get();

        if (activity == null || chromeClientListener == null) {
            Log.w(TAG, "plugin return not processed");
            return;
        }
        // On RESULT_OK with extras, result_data is parsed as a JSON object and sent. Data that
        // is missing or does not parse sends an error.
        if (resultCode == Activity.RESULT_OK && data != null && data.getExtras() != null) {
            try {
                String resultData = data.getStringExtra("webbridge.plugin.result_data");
                if (resultData == null) {
                    throw new JSONException("result_data is missing");
                }
                JSONObject result = new JSONObject(resultData);
                chromeClientListener.onPayload(new JavaScriptCallbackPayload(this.callbackId, result));
            } catch (JSONException jsonException) {
                jsonException.printStackTrace();
                // On this path the error code is RESULT_OK (-1), because parsing failed after an
                // OK result.
                AppError error = new ParcelableError(resultCode, activity.getString(R.string.error_webbridge), null);
                chromeClientListener.onPayload(new JavaScriptCallbackPayload(this.callbackId, null, error));
            }
        } else {
            // RESULT_OK with no extras also lands here, giving error code -1. A custom code such
            // as 2 logs a warning and sends error code 2, while RESULT_CANCELED (0) gets a quiet,
            // empty answer.
            if (resultCode != Activity.RESULT_CANCELED) {
                Log.w(TAG, "Result is not ok, return code: " + resultCode);
                AppError error = new ParcelableError(resultCode, activity.getString(R.string.error_webbridge), null);
                chromeClientListener.onPayload(new JavaScriptCallbackPayload(this.callbackId, null, error));
            } else {
                chromeClientListener.onPayload(new JavaScriptCallbackPayload(this.callbackId));
            }
        }
    }
}
