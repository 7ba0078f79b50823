package app.splash;

import android.graphics.Bitmap;

import c.s.f0;

import app.dialogs.NavbarBackgroundConfiguration;

public final class BitmapObserver implements f0 {

    public final BaseModuleFragment fragment;

    public BitmapObserver(BaseModuleFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void c(Object icon) {
        // Pairs the new icon with the latest theme. A null theme leaves the toolbar unchanged.
        fragment.applyThemeToToolbar((Bitmap) icon, NavbarBackgroundConfiguration.themeConfig.d());
    }
}
