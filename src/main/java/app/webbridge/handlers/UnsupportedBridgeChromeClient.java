/*
 * Web bridge handler that answers a request with an error. execute builds an ErrorResponse from
 * two string resources, wraps it in a payload under the request's callbackId and delivers it to
 * the listener. When either the activity or the listener reference is null, it only logs a warning
 * under the tag n.
 */
package app.webbridge.handlers;

import androidx.appcompat.app.AppCompatActivity;
import android.content.res.Resources;
import android.util.Log;

import app.error.ErrorResponse;
import app.renvitro.LinkInfo;
import edu.ksom.webmobile.R;

public class UnsupportedBridgeChromeClient extends WebBridgeHandler {

    public static final String TAG = "n";

    public UnsupportedBridgeChromeClient(LinkInfo linkInfo, AppCompatActivity activity, JavaScriptCallbackListener callback) {
        super(linkInfo, activity, callback);
    }

    @Override
    public void execute() {
        AppCompatActivity activity = activityRef.get();
        JavaScriptCallbackListener callback = webBridgeRef.get();
        if (activity != null && callback != null) {
            Resources resources = activity.getResources();
            String messageDetailFormatter = resources.getString(R.string.error_unsupported_bridge_detail);
            // The detail resource is used as a String.format pattern, with request.toString() as
            // its one argument.
            String messageDetailFormatted = String.format(messageDetailFormatter, request.toString());
            ErrorResponse error = new ErrorResponse(0, resources.getString(R.string.error_unsupported_bridge), messageDetailFormatted);
            JavaScriptCallbackPayload unsupportedBridgeError = new JavaScriptCallbackPayload(callbackId, null, error);
            callback.onPayload(unsupportedBridgeError);
        } else {
            Log.w(TAG, "chrome client activity reference is null");
        }
    }
}
