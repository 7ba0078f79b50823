package app.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.MimeTypeMap;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import app.network.page.HttpHelper;
import okhttp3.Response;

/**
 * Opens content that the app doesn't show itself (a calendar, a document) in the app that handles it:
 * a URL is opened as it is, and a downloaded body is saved to the cache and shared through the FileProvider.
 */
public final class UrlOpenTask {
    public static final String TAG = UrlOpenTask.class.getSimpleName();

    private final String url;
    private final Activity activity;
    /** Run when the task is done, whether the content opened or not. */
    public Runnable completionHandler;

    public UrlOpenTask(String url, Activity activity) {
        this.url = url;
        this.activity = activity;
    }

    /** Says that the download starts, downloads the URL off the main thread and opens what it got. */
    public void execute() {
        if (activity instanceof AppCompatActivity) {
            activity.runOnUiThread(new StartingDownloadToast((AppCompatActivity) activity));
        }
        new Thread(() -> {
            try (Response response = HttpHelper.execute(activity, url)) {
                if (response != null && response.isSuccessful()) {
                    okhttp3.MediaType type = response.body().contentType();
                    openUrl(activity, response, type == null ? null : type.type() + "/" + type.subtype());
                }
            } finally {
                if (completionHandler != null) {
                    completionHandler.run();
                }
            }
        }).start();
    }

    /** Opens a calendar URL (or any URL) in the app that handles it. */
    public static void openUrl(Context context, String url) {
        ExternalLinkOpener.open(context, url);
    }

    /** Opens the module's URL in the app that handles it. */
    public static void openModule(Context context, String module) {
        ExternalLinkOpener.open(context, module);
    }

    /** Saves the response body to the cache and opens it, as the given content type, in the app that handles it. */
    public static void openUrl(Context context, Response response, String contentType) {
        String name = Uri.parse(response.request().url().toString()).getLastPathSegment();
        if (name != null) {
            name = new File(name).getName();
        }
        String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(contentType);
        if (name == null || name.isEmpty() || name.equals(".") || name.equals("..")) {
            name = "download" + (extension == null ? "" : "." + extension);
        }
        File dir = new File(context.getCacheDir(), "downloads");
        File file = new File(dir, name);
        try (InputStream in = response.body().byteStream()) {
            dir.mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
            }
        } catch (IOException e) {
            Log.e(TAG, "Could not save " + name, e);
            return;
        }
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, contentType)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (android.content.ActivityNotFoundException e) {
            Log.w(TAG, "No app opens " + contentType, e);
        }
    }
}
