/*
 * Click listener for one dialog button. It sends a JSON object with a single key/value pair, such
 * as {"button": "destructive"}, to the owning DialogHandler's callback id and then dismisses the
 * dialog. DialogHandler creates one for each fixed button, with the value that button should
 * report.
 */
package app.webbridge.handlers;

import android.content.DialogInterface;

import app.utils.AppExtensionsKt;

import org.json.JSONException;
import org.json.JSONObject;

    public class DialogButtonListener implements DialogInterface.OnClickListener {
        public final DialogHandler owner;
        public final String key;
        public final String value;
        public final JavaScriptCallbackListener callback;

        public DialogButtonListener(DialogHandler dialogHandler, String key, String value, JavaScriptCallbackListener callback) {
            this.owner = dialogHandler;
            this.key = key;
            this.value = value;
            this.callback = callback;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            try {
                JSONObject jSONObject = new JSONObject();
                jSONObject.put(this.key, this.value);
                this.callback.onPayload(new JavaScriptCallbackPayload(this.owner.callbackId, jSONObject));
                // Dismissal happens only after the payload is handed off, and only when building
                // the JSON did not throw.
                AppExtensionsKt.dismissSafely(dialog);
            }
            catch (JSONException jSONException) {}
        }
    }
