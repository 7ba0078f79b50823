package app.dialogs;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;

/**
 * Opens links outside the app: the browser or another app for a URL, the mail app, a native app, the
 * contacts app; and makes the file URI that a camera app writes a captured image to.
 */
public final class ExternalLinkOpener {
    public static final String TAG = ExternalLinkOpener.class.getSimpleName();

    private ExternalLinkOpener() {}

    /** Opens the URL with whatever app handles it; a context that is not an activity starts a new task. */
    public static void open(Context context, String url) {
        if (url == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        start(context, intent);
    }

    /** Opens the URL outside the app, in the browser or the app that handles it. */
    public static void openExternal(Activity activity, String url) {
        open(activity, url);
    }

    /** Opens the mail app for a mailto: address. */
    public static void openEmail(Activity activity, String mailto) {
        if (mailto == null) {
            return;
        }
        Uri uri = Uri.parse(mailto);
        start(activity, new Intent(Intent.ACTION_SENDTO, "mailto".equals(uri.getScheme()) ? uri : Uri.parse("mailto:" + mailto)));
    }

    /** Starts the app that the reference names (a package name or a URL that an app handles); false when none can. */
    public static boolean launchNativeApp(Activity activity, String reference) {
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(reference);
        if (intent == null) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(reference));
        }
        return start(activity, intent);
    }

    /** Opens a tel:, sms:, mailto: or contact URL in the app that handles it. */
    public static void openContactUrl(Context context, String url) {
        if (url != null && url.startsWith("content://" + ContactsContract.AUTHORITY)) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            start(context, intent);
        } else {
            open(context, url);
        }
    }

    /** Starts the activity that an intent: URL describes. */
    public static void openIntentUrl(Context context, String url) {
        try {
            Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            start(context, intent);
        } catch (Exception e) {
            Log.w(TAG, "bad intent url: " + e.getMessage());
        }
    }

    /** A new, empty image file in the app's cache, as the content: URI a camera app may write to; null if it cannot be made. */
    public static Uri createCaptureUri(Activity activity) {
        try {
            File dir = new File(activity.getCacheDir(), "captures");
            if (!dir.isDirectory() && !dir.mkdirs()) {
                return null;
            }
            File file = File.createTempFile("capture", ".jpg", dir);
            return FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
        } catch (IOException | IllegalArgumentException e) {
            Log.w(TAG, "no capture file: " + e.getMessage());
            return null;
        }
    }

    private static boolean start(Context context, Intent intent) {
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "no app for " + intent.getData());
            return false;
        }
    }
}
