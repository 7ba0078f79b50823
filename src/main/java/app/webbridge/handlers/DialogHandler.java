/*
 * Shows an alert or an action sheet for the "/alert" and "/action" commands and reports which
 * button was pressed to the page's callback. When there is more than one extra button and the
 * message is not empty, the choice goes to a SimpleDialogFragment. That fragment receives all the
 * labels plus a registry id under which the bridge listener is stored. Otherwise an AlertDialog is
 * built with a cancel button, an optional destructive button, and either a list of extra buttons
 * or a single one. Each button reports a "button" value: the cancel label, "destructive", "0", or
 * a list index.
 */
package app.webbridge.handlers;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import app.dialogs.Dialogs;
import app.renvitro.LinkInfo;
import app.splash.SimpleDialogFragment;
import app.utils.AppExtensionsKt;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * Creates and shows an alert dialog
 */
public class DialogHandler extends WebBridgeHandler {
    public static final String TAG = "g";

    public DialogHandler(LinkInfo linkInfo, AppCompatActivity baseActivity, JavaScriptCallbackListener javaScriptWebBridge) {
        super(linkInfo, baseActivity, javaScriptWebBridge);
    }

        @Override
    public void execute() {
        AppCompatActivity baseActivity = this.activityRef.get();
        JavaScriptCallbackListener javaScriptCallbackListener = this.webBridgeRef.get();
        if (baseActivity == null || javaScriptCallbackListener == null) {
            Log.w(TAG, "chrome client activity reference is null");
            return;
        }
        if (this.command.equals("/alert") || this.command.equals("/action")) {
            String string2;
            String[] otherButtons;
            // Falls back to the platform's localized Cancel text when cancelButtonTitle is missing
            // or empty. The label is also the value reported when that button is pressed.
            String cancelButtonText = TextUtils.isEmpty((CharSequence)this.request.getStringValue("cancelButtonTitle")) ? baseActivity.getString(android.R.string.cancel) : this.request.getStringValue("cancelButtonTitle");
            String string3 = this.request.getStringValue("title");
            String string4 = this.request.getStringValue("message");
            String otherButtonsString = this.request.getStringValue("otherButtonTitles");
            // The titles are split on commas with no trimming, so "Yes, No" yields "Yes" and " No"
            // with its leading space.
            otherButtons = !TextUtils.isEmpty((CharSequence)otherButtonsString) ? otherButtonsString.split(",") : null;
            // n is the number of extra buttons, or -1 when there are none. It decides between the
            // fragment, list, single-button and cancel-only layouts below.
            int n = otherButtons != null && otherButtons.length > 0 ? otherButtons.length : -1;

            boolean useDestructiveButton = false;
            // Example: otherButtonTitles "A,B" with a message gives the fragment the labels ["A",
            // "B", cancel label]. With an empty message, the same buttons fall through to the
            // AlertDialog list instead.
            if (n > 1 && !TextUtils.isEmpty(string4)) {
                String[] stringArray = new String[otherButtons.length + 1];
                int n2 = 0;
                while (n2 < otherButtons.length) {
                    stringArray[n2] = otherButtons[n2];
                    ++n2;
                }
                stringArray[otherButtons.length] = cancelButtonText;
                // The cancel label now lives in the array, so the variable is reused for a random
                // UUID that serves as the registry key handed to the fragment.
                cancelButtonText = UUID.randomUUID().toString();
                // the dialog fragment finds the bridge again through this id
                JavaScriptCallbackRegistry.callbacks.put(cancelButtonText, javaScriptCallbackListener);
                int n3 = this.callbackId;
                SimpleDialogFragment simpleDialogFragment = new SimpleDialogFragment();
                Bundle bundle = new Bundle();
                if (!TextUtils.isEmpty(string3)) {
                    bundle.putString("title", string3);
                }
                bundle.putString("message", string4);
                // SimpleDialogFragment.TAG is used both as the bundle key for the labels and as
                // the fragment manager tag.
                string4 = SimpleDialogFragment.TAG;
                bundle.putStringArray(string4, stringArray);
                // The fragment gets the callback id under "statusCallback", the same key the
                // handler's own id was read from.
                bundle.putInt("statusCallback", n3);
                bundle.putString("javaScriptWebBridgeRegistryId", cancelButtonText);
                simpleDialogFragment.setArguments(bundle);
                simpleDialogFragment.show(baseActivity.getSupportFragmentManager(), string4);
                return;
            }
            AlertDialog.Builder builder = Dialogs.createBuilder(baseActivity, string3, string4);
            // The negative button reports its own label, for example {"button": "Cancel"}.
            builder.setNegativeButton(cancelButtonText, new DialogButtonListener(this, "button", cancelButtonText, javaScriptCallbackListener));
            // A destructiveButtonTitle is read only on the AlertDialog path. The fragment path
            // above never sees it.
            if (!TextUtils.isEmpty((CharSequence)(string2 = this.request.getStringValue("destructiveButtonTitle")))) {
                builder.setNeutralButton(this.request.getStringValue("destructiveButtonTitle"), new DialogButtonListener(this, "button", "destructive", javaScriptCallbackListener));
                boolean b2 = true;
                useDestructiveButton = b2;
            }
            // This branch is reached only with an empty message, because a non-empty message with
            // several buttons took the fragment path. Each row reports its zero-based index as a
            // number, so "A,B" reports 0 or 1.
            if (n > 1) {
                JavaScriptCallbackListener finalJavaScriptCallbackListener = javaScriptCallbackListener;
                DialogInterface.OnClickListener otherButtonsListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        JSONObject jSONObject = new JSONObject();
                        try {
                            jSONObject.put("button", which);
                            finalJavaScriptCallbackListener.onPayload(new JavaScriptCallbackPayload(DialogHandler.this.callbackId, jSONObject));
                            AppExtensionsKt.dismissSafely(dialog);
                        }
                        catch (JSONException jSONException) {}
                    }
                };

                builder.setItems(otherButtons, otherButtonsListener);
            } else if (n == 1) {
                // A destructive button has already taken the neutral slot, so the single other
                // button becomes the positive one. It reports "0".
                if (!useDestructiveButton) {
                    // Without a destructive button, the single extra button takes the neutral
                    // slot.
                    builder.setNeutralButton(otherButtons[0], new DialogButtonListener(this, "button", "0", javaScriptCallbackListener));
                } else {
                    otherButtonsString = otherButtons[0];
                    DialogButtonListener otherButtonListener = new DialogButtonListener(this, "button", "0", javaScriptCallbackListener);
                    builder.setPositiveButton(otherButtonsString, otherButtonListener);
                }
            }
            AppExtensionsKt.showSafely(builder.create());
            return;
        }
        // Any other command only logs, so the page's callback gets no answer.
        Log.e(TAG, "bad parameters for dialog webbridge: " + this.command);
    }
}
