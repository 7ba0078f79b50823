package app.splash;

import app.network.page.HelloRequest;
import app.network.page.HelloTask;
import app.network.page.LocateSiteTask;

/**
 * Completion callback that removes itself from homeLoader, so it runs once, then sends hello
 * unless one is already running.
 */
public class LoadHomeAction implements e.o.b.l {
    public final LocateSiteTask homeLoader;
    public final SplashFragment fragment;

    public LoadHomeAction(SplashFragment fragment, LocateSiteTask homeLoader) {
        this.fragment = fragment;
        this.homeLoader = homeLoader;
    }

    @Override
    public Object o(Object unit) {
        homeLoader.completionEvents.remove(this);
        if (!HelloRequest.requestInFlight) {
            new HelloTask(fragment).execute(new Void[0]);
        }
        return e.j.a;
    }
}
