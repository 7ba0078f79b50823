/*
 * Tints a drawable black using SRC_ATOP when run, so it can be posted to the UI thread with
 * runOnUiThread.
 */
package app.activity;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

public final class ColorFilterRunnable implements Runnable {
    public final Drawable drawable;

    public ColorFilterRunnable(Drawable drawable) {
        this.drawable = drawable;
    }

    @Override
    public final void run() {
        this.drawable.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP);
    }
}
