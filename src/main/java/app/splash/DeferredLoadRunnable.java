/*
 * Runnable that, when run, asks its SplashFragment to fetch a location or load its content.
 */
package app.splash;

public final class DeferredLoadRunnable implements Runnable {
    public final SplashFragment host;

    public DeferredLoadRunnable(SplashFragment splashFragment) {
        this.host = splashFragment;
    }

    @Override
    public final void run() {
        host.fetchLocationOrLoad();
    }
}
