/*
 * Turns a web bridge "add to calendar" request into a calendar insert intent and reports back to
 * the page. execute reads the optional start, end, location, title, allday, description and url
 * values and fills the matching CalendarContract extras, then hands the intent to the bridge
 * listener. onActivityResult later tags the module toolbar for refresh and, when result data
 * arrives, sends {"added": true} to the callback id. Both methods return quietly when either
 * weakly held reference has been cleared.
 */
package app.webbridge.handlers;

import android.content.Intent;
import android.provider.CalendarContract;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import edu.ksom.webmobile.R;

import welbemex.tordelor.activity.ModuleActivity;

import org.json.JSONException;
import org.json.JSONObject;

import app.renvitro.LinkInfo;

public class CalendarEventHandler
extends WebBridgeHandler {
    public static final String TAG = "e";

    public CalendarEventHandler(LinkInfo linkInfo, AppCompatActivity baseActivity, JavaScriptCallbackListener javaScriptCallbackListener) {
        super(linkInfo, baseActivity, javaScriptCallbackListener);
    }

    @Override
    public void execute() {
        AppCompatActivity baseActivity = this.activityRef.get();
        JavaScriptCallbackListener javaScriptCallbackListener = this.webBridgeRef.get();
        if (baseActivity == null || javaScriptCallbackListener == null) {
            Log.w(TAG, "chrome client activity reference is null");
            return;
        }
        // ACTION_INSERT on the Events content URI opens the calendar editor prefilled, rather than
        // writing an event directly.
        Intent intent = new Intent("android.intent.action.INSERT");
        intent.setData(CalendarContract.Events.CONTENT_URI);
        if (this.request.isSupportedScheme("start")) {
            try {
                // The request carries seconds, so the value is multiplied by 1000 for the
                // millisecond extra; for example "60" becomes 60000. Zero or negative values are
                // skipped, which leaves the editor's default time.
                long l = Long.valueOf(this.request.getStringValue("start"));
                if (l > 0L) {
                    intent.putExtra("beginTime", l * 1000L);
                }
            }
            catch (NumberFormatException numberFormatException) {
                Log.w(TAG, "start value is not a whole number");
            }
        }
        if (this.request.isSupportedScheme("end")) {
            try {
                long l = Long.valueOf(this.request.getStringValue("end"));
                if (l > 0L) {
                    intent.putExtra("endTime", l * 1000L);
                }
            }
            catch (NumberFormatException numberFormatException) {
                Log.w(TAG, "end value is not a whole number");
            }
        }
        if (this.request.isSupportedScheme("location")) {
            intent.putExtra("eventLocation", this.request.getStringValue("location"));
        }
        if (this.request.isSupportedScheme("title")) {
            intent.putExtra("title", this.request.getStringValue("title"));
        }
        // allday is matched only against the exact strings "true" and "1", so "TRUE" or "yes"
        // leave the event timed.
        String allDay = this.request.getStringValue("allday");
        if (allDay != null && (allDay.equals("true") || allDay.equals("1"))) {
            intent.putExtra("allDay", true);
        }
        // Description and url are merged into one description extra. When both exist they are
        // separated by a blank line, so "Meet" plus a url gives "Meet", an empty line, then the
        // url.
        StringBuilder description = new StringBuilder(0);
        if (this.request.isSupportedScheme("description")) {
            description.append(this.request.getStringValue("description"));
        }
        if (this.request.isSupportedScheme("url")) {
            if (description.length() > 0) {
                description.append("\n\n");
            }
            description.append(this.request.getStringValue("url"));
        }
        // The extra is set only when something was appended, so an empty description never
        // replaces the editor's own field.
        if (description.length() > 0) {
            intent.putExtra("description", description.toString());
            description.setLength(0);
        }
        javaScriptCallbackListener.launchIntent(intent, this, 88);
    }

    @Override
    public void onActivityResult(int n, Intent object) {
        AppCompatActivity baseActivity = this.activityRef.get();
        JavaScriptCallbackListener javaScriptCallbackListener = this.webBridgeRef.get();
        if (baseActivity == null || javaScriptCallbackListener == null) {
            Log.w(TAG, "chrome client activity reference is null");
            return;
        }
        // Tags the toolbar with R.string.refresh set to true when the activity is a
        // ModuleActivity.
        if (baseActivity instanceof ModuleActivity) {
            ((ModuleActivity)baseActivity).getToolbar().setTag(R.string.refresh, true);
        }
        // The result code n is not consulted. Only a non-null result intent produces the payload,
        // and a null intent sends nothing back to the page.
        if (object != null) {
            JSONObject jSONObject = new JSONObject();
            try {
                jSONObject.put("added", true);
                javaScriptCallbackListener.onPayload(new JavaScriptCallbackPayload(this.callbackId, jSONObject));
                return;
            }
            catch (JSONException jSONException) {}
        }
    }
}
