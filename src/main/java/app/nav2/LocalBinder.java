package app.nav2;

import android.app.Service;
import android.os.Binder;

/**
 * {@link LocalBinder} is a {@link Binder} that may not be created without a service.
 */
public class LocalBinder extends Binder {
    public final Service service;

    /**
     * @throws RuntimeException always; the binder must be instantiated with a service.
     */
    public LocalBinder() {
        throw new RuntimeException(LocalBinder.class.getSimpleName() + " must be instantiated with a service");
    }

    public LocalBinder(Service service) {
        this.service = service;
    }

    public Service getService() {
        return service;
    }
}
