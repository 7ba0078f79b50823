/*
 * Passes each observed Bitmap to k on the wrapped c0, but only while
 * SiteHomeState.ShowingSiteHome.d() equals Boolean.TRUE; when that is not so, or the bitmap is
 * null, it passes null.
 */
package app.dialogs;

import android.graphics.Bitmap;

import c.s.c0;
import c.s.e0;
import c.s.f0;

public final class BitmapVisibilityObserver implements f0 {
    public final c0 liveData;

    @Override
    public final void c(Object newValue) {
        e0 target = liveData;
        Bitmap bitmap = (Bitmap) newValue;
        e.o.c.k.e(target, "$this_apply");
        target.k((Bitmap) ((e.o.c.k.a(SiteHomeState.ShowingSiteHome.d(), Boolean.TRUE) && bitmap != null) ? bitmap : null));
    }

    public BitmapVisibilityObserver(c0 liveData) {
        this.liveData = liveData;
    }
}
