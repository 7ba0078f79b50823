/*
 * Re-themes the toolbar whenever the navbar background image changes. It pairs the new bitmap with
 * the current theme value read from backgroundRequests.
 */
package app.splash;

import android.graphics.Bitmap;

import androidx.lifecycle.Observer;

import app.dialogs.NavbarBackgroundConfiguration;

public final class BitmapObserver implements Observer {

    public final BaseModuleFragment fragment;

    public BitmapObserver(BaseModuleFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onChanged(Object icon) {
        fragment.applyThemeToToolbar((Bitmap) icon, NavbarBackgroundConfiguration.backgroundRequests.getValue());
    }
}
