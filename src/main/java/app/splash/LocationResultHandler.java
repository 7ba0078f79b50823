package app.splash;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import android.location.Location;

import app.core.site.LocationProvider;
import app.network.page.LocateSiteTask;

import welbemex.tordelor.activity.ModuleActivity;

public final class LocationResultHandler implements Function1 {
    public final SplashFragment host;

    public LocationResultHandler(SplashFragment splashFragment) {
        this.host = splashFragment;
    }

    @Override
    public final Object invoke(Object obj) {
        SplashFragment fragment = host;
        Location location = (Location) obj;
        // The lookup carries the fix as location parameters, and the host must be a ModuleActivity.
        // LoadHomeAction is given the task and runs when it completes.
        LocateSiteTask task = new LocateSiteTask((ModuleActivity) fragment.getActivity(), LocationProvider.buildLocationParams(location), false);
        task.completionEvents.addListener(new LoadHomeAction(fragment, task));
        task.execute(new Void[0]);
        return Unit.INSTANCE;
    }
}
