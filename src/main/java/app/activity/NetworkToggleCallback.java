/*
 * Kotlin callback for the location consent flow started in onResume: true enables the shared
 * LocationTracker, false disables it, and Unit is returned either way.
 */
package app.activity;

import app.location.LocationTracker;

public final class NetworkToggleCallback implements kotlin.jvm.functions.Function1 {

    public static final NetworkToggleCallback INSTANCE = new NetworkToggleCallback();

    @Override
    public final Object invoke(final Object o) {
        final Boolean isAllowed = (Boolean) o;

        if (isAllowed) {
            LocationTracker.getInstance().enable();
        } else {
            LocationTracker.getInstance().disable();
        }
        return kotlin.Unit.INSTANCE;
    }
}
