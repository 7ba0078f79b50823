/*
 * Turns a Boolean saying whether the site home is showing into a flag passed to k on the wrapped
 * c0. The flag is false only when the Boolean is true and SiteHomeState.SiteHomeFlag.d() is
 * non-null; in every other case it is true.
 */
package app.dialogs;

import c.s.c0;
import c.s.e0;
import c.s.f0;

public final class SiteHomeVisibilityObserver implements f0 {
    public final c0 liveData;

    @Override
    public final void c(Object newValue) {
        e0 target = liveData;
        Boolean isShowingSiteHome = (Boolean) newValue;
        e.o.c.k.e(target, "$this_apply");
        boolean visible;
        if (!isShowingSiteHome || SiteHomeState.SiteHomeFlag.d() == null) {
            visible = true;
        } else {
            visible = false;
        }

        target.k(visible);
    }

    public SiteHomeVisibilityObserver(c0 liveData) {
        this.liveData = liveData;
    }

}
