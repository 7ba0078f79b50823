/*
 * Handles the Boolean result of an InteropChecker check made from the splash screen. On true, the
 * current intent goes to another content activity, then app state and site configuration are
 * cleared and this activity finishes. On false, a DeferredLoadRunnable is queued on the UI thread
 * so the splash fragment continues to fetch a location or load.
 */
package app.splash;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import android.content.Intent;

import app.site.SiteConfig;
import app.site.ThemeConfig;
import app.content.InteropChecker;
import app.state.AppState;

import welbemex.tordelor.activity.ModuleActivity;

public final class SessionEndHandler implements Function1 {
    public final SplashFragment host;
    public final InteropChecker service;
    public final ModuleActivity activity;

    public SessionEndHandler(SplashFragment splashFragment, InteropChecker service, ModuleActivity activity) {
        this.host = splashFragment;
        this.service = service;
        this.activity = activity;
    }

    @Override
    public final Object invoke(Object obj) {
        SplashFragment fragment = host;
        InteropChecker interop = service;
        ModuleActivity moduleActivity = activity;
        if (((Boolean) obj).booleanValue()) {
            // Passing the original intent on lets the opened activity receive the same request.
            Intent intentToRetry = moduleActivity.getIntent();
            interop.openContentActivity(moduleActivity, intentToRetry);

            AppState.reset();

            // clear site config cache
            SiteConfig.clearState();
            // Both maps are keyed by activity. Removing these entries before finish stops the
            // shared maps from holding the finished activity.
            SiteConfig.menuListeners.remove(moduleActivity);
            ThemeConfig.themesByActivity.remove(moduleActivity);

            // close this activity
            moduleActivity.finish();
        } else {
            // runOnUiThread runs the load at once if already on the UI thread, and posts it
            // otherwise.
            moduleActivity.runOnUiThread(new DeferredLoadRunnable(fragment));
        }
        return Unit.INSTANCE;
    }
}
