/*
 * Builds a contact insert intent from a web bridge request and tells the page when the contact was
 * saved. execute picks a display name from name, or from firstname and lastname, then adds the
 * optional email, phone and job title and hands the intent to the bridge listener.
 * onActivityResult answers {"added": true} only when the result is RESULT_OK.
 */
package app.webbridge.handlers;

import android.content.Intent;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONException;
import org.json.JSONObject;

import app.renvitro.LinkInfo;

public class ContactHandler
extends WebBridgeHandler {
    public static final String TAG = "f";

    public ContactHandler(LinkInfo linkInfo, AppCompatActivity baseActivity, JavaScriptCallbackListener javaScriptCallbackListener) {
        super(linkInfo, baseActivity, javaScriptCallbackListener);
    }

    @Override
    public void execute() {
        // Only the bridge reference is checked here, because building the intent does not need the
        // activity.
        JavaScriptCallbackListener javaScriptCallbackListener = this.webBridgeRef.get();
        if (javaScriptCallbackListener == null) {
            Log.w(TAG, "chrome client activity reference is null");
            return;
        }
        Intent intent = new Intent("android.intent.action.INSERT");
        intent.setType("vnd.android.cursor.dir/contact");
        // A full name wins. Otherwise first and last are joined with a space, so "Ada" and
        // "Lovelace" give "Ada Lovelace", and either one alone is used as is. With neither
        // present, the name extra is put as null.
        if (this.request.isSupportedScheme("name")) {
            intent.putExtra("name", this.request.getStringValue("name"));
        } else {
            String string2 = this.request.getStringValue("firstname");
            String string3 = this.request.getStringValue("lastname");
            if (string2 != null) {
                if (string3 != null) {
                    intent.putExtra("name", string2 + " " + string3);
                } else {
                    intent.putExtra("name", string2);
                }
            } else {
                intent.putExtra("name", string3);
            }
        }
        if (this.request.isSupportedScheme("email")) {
            intent.putExtra("email", this.request.getStringValue("email"));
        }
        if (this.request.isSupportedScheme("phone")) {
            intent.putExtra("phone", this.request.getStringValue("phone"));
        }
        // The request's title maps to the contact's job title, not to its display name.
        if (this.request.isSupportedScheme("title")) {
            intent.putExtra("job_title", this.request.getStringValue("title"));
        }
        // Asks the contacts editor to close and return once saving completes, instead of staying
        // in the contacts app.
        intent.putExtra("finishActivityOnSaveCompleted", true);
        javaScriptCallbackListener.launchIntent(intent, this, 8);
    }

    @Override
    public void onActivityResult(int n, Intent object) {
        // -1 is Activity.RESULT_OK. A cancelled or failed edit sends no payload.
        if (n == -1) {
            if (this.activityRef.get() == null) {
                return;
            }
            JSONObject jSONObject = new JSONObject();
            try {
                jSONObject.put("added", true);
                this.webBridgeRef.get().onPayload(new JavaScriptCallbackPayload(this.callbackId, jSONObject));
                return;
            }
            catch (JSONException jSONException) {}
        }
    }
}
