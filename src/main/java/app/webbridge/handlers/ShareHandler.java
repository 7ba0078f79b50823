/*
 * Opens the system share chooser for a web bridge "/share" request. The share title and URL come
 * from a JSON string in the _nativeAPI request value. The chooser heading comes from the request's
 * title, or a localized default when there is none. The chooser is started directly on the
 * activity, so execute sends no payload to the page, and onActivityResult only tags the module
 * toolbar for refresh.
 */
package app.webbridge.handlers;

import android.content.Intent;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import edu.ksom.webmobile.R;

import welbemex.tordelor.activity.ModuleActivity;

import org.json.JSONException;
import org.json.JSONObject;

import app.renvitro.LinkInfo;

public class ShareHandler extends WebBridgeHandler {
    public static final String TAG = "m";

    public ShareHandler(LinkInfo request, AppCompatActivity activity, JavaScriptCallbackListener javaScriptWebBridge) {
        super(request, activity, javaScriptWebBridge);
    }

    @Override
    public void execute() {
        AppCompatActivity baseActivity = this.activityRef.get();
        JavaScriptCallbackListener javaScriptCallbackListener = this.webBridgeRef.get();
        if (baseActivity == null || javaScriptCallbackListener == null) {
            Log.w(TAG, "web bridge activity reference is null");
            return;
        }
        JSONObject jSONObject = null;
        // If _nativeAPI does not parse as JSON, the object stays null and the request ends without
        // any callback.
        try {
            String jSONString = this.request.getStringValue("_nativeAPI");
            jSONObject = new JSONObject(jSONString);
        } catch (JSONException jSONException) {
            jSONException.printStackTrace();
        }

        if (jSONObject == null) {
            return;
        }

        Intent sharingIntent = new Intent("android.intent.action.SEND");
        sharingIntent.setType("text/plain");
        // isNull is true for both an absent key and a JSON null, and the null default of optString
        // is a second guard. A title fills both the SUBJECT and the TITLE extras.
        if (!jSONObject.isNull("shareTitle") && jSONObject.optString("shareTitle", null) != null) {
            String shareTitle = jSONObject.optString("shareTitle", null);
            sharingIntent.putExtra("android.intent.extra.SUBJECT", shareTitle);
            sharingIntent.putExtra("android.intent.extra.TITLE", shareTitle);
        }
        // The URL becomes the shared text itself.
        if (!jSONObject.isNull("shareURL") && jSONObject.optString("shareURL", null) != null) {
            String shareUrl = jSONObject.optString("shareURL", null);
            sharingIntent.putExtra("android.intent.extra.TEXT", shareUrl);
        }

        // The request's own title heads the chooser and is separate from the shareTitle inside
        // _nativeAPI.
        String shareTitle = this.request.getStringValue("title") != null ? this.request.getStringValue("title") : baseActivity.getResources().getString(R.string.share_dialog_title);
        Intent chooser = Intent.createChooser(sharingIntent, shareTitle);
        // startActivity returns no result, so nothing comes back to this handler from the chooser.
        baseActivity.startActivity(chooser);
    }

    @Override
    public void onActivityResult(int resultCode, Intent data) {
        AppCompatActivity baseActivity = this.activityRef.get();
        if (baseActivity == null) {
            Log.w(TAG, "chrome client activity reference is null");
            return;
        }
        // Tags the toolbar with R.string.refresh set to true when the activity is a
        // ModuleActivity.
        if (baseActivity instanceof ModuleActivity) {
            ((ModuleActivity)baseActivity).getToolbar().setTag(R.string.refresh, true);
        }
    }
}
