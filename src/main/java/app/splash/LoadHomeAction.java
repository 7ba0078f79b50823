/*
 * A one-shot callback on a LocateSiteTask's completion events. When invoked, it unregisters itself
 * and then starts a HelloTask for the fragment, unless HelloRequest.requestInFlight is already
 * set.
 */
package app.splash;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import app.network.page.HelloRequest;
import app.network.page.HelloTask;
import app.network.page.LocateSiteTask;

public class LoadHomeAction implements Function1 {
    public final LocateSiteTask homeLoader;
    public final SplashFragment fragment;

    public LoadHomeAction(SplashFragment fragment, LocateSiteTask homeLoader) {
        this.fragment = fragment;
        this.homeLoader = homeLoader;
    }

    @Override
    public Object invoke(Object unit) {
        // Unregistering first means later completion events from the same homeLoader no longer
        // reach this action.
        homeLoader.completionEvents.removeListener(this);
        if (!HelloRequest.requestInFlight) {
            new HelloTask(fragment).execute(new Void[0]);
        }
        // Function1 needs a return value, so Unit.INSTANCE is returned.
        return Unit.INSTANCE;
    }
}
