package app.network.page;

import android.content.Context;
import android.util.Log;

import java.io.IOException;

/**
 * Posted when the site is redeployed (a new deploy hash) and when the app ends: the cached pages
 * are stale, so the HTTP cache is emptied; then onDone, if any, runs.
 */
public class ShutdownTask implements Runnable {

    private final Context context;
    private final Runnable onDone;

    public ShutdownTask(Context context, Runnable onDone) {
        this.context = context;
        this.onDone = onDone;
    }

    @Override
    public void run() {
        try {
            if (HttpHelper.cache != null) {
                HttpHelper.cache.evictAll();
            }
        } catch (IOException e) {
            Log.e("ShutdownTask", "could not empty the page cache", e);
        }
        if (onDone != null) {
            onDone.run();
        }
    }
}
