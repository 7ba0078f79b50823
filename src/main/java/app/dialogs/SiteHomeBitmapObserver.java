/*
 * Reacts to a Boolean saying whether the site home is showing. It passes
 * SiteHomeState.SiteHomeBitmap.d() to k on the wrapped c0 when that Boolean is true and a bitmap
 * is stored, and null otherwise. It mirrors BitmapVisibilityObserver, which reacts to bitmap
 * changes instead.
 */
package app.dialogs;

import android.graphics.Bitmap;

import c.s.c0;
import c.s.e0;
import c.s.f0;

public final class SiteHomeBitmapObserver implements f0 {
    public final c0 liveData;

    @Override
    public final void c(Object newValue) {
        e0 target = liveData;
        Boolean isShowingSiteHome = (Boolean) newValue;
        e.o.c.k.e(target, "$this_apply");

        Bitmap savedIcon = (Bitmap) SiteHomeState.SiteHomeBitmap.d();

        if (savedIcon != null) {
            e.o.c.k.d(isShowingSiteHome, "isShowingSiteHome");
            if (!isShowingSiteHome) {
                savedIcon = null;
            }
        } else {
            savedIcon = null;
        }

        target.k(savedIcon);
    }

    public SiteHomeBitmapObserver(c0 liveData) {
        this.liveData = liveData;
    }
}
