package app.nav2;

import android.os.Binder;

/**
 * {@link LocalBinder} is a {@link Binder} that may not be created without a service.
 */
public class LocalBinder extends Binder {
    /**
     * @throws RuntimeException always; the binder must be instantiated with a service.
     */
    public LocalBinder() {
        // Every subclass constructor must reach this one, so no LocalBinder or subclass instance
        // can be created.
        throw new RuntimeException(LocalBinder.class.getSimpleName() + " must be instantiated with a service");
    }
}
