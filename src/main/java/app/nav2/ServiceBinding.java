package app.nav2;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * The {@linkplain ServiceBinding} is the {@link ServiceConnection} callback for a {@link ServiceTarget}.
 */
public class ServiceBinding implements ServiceConnection {

    /**
     * The target whose boundService field this callback writes.
     */
    public final ServiceTarget service;

    public ServiceBinding(ServiceTarget service) {
        this.service = service;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder rawBinder) {

        // Only a LocalBinder changes the target: boundService becomes the service it carries. Any
        // other binder leaves the field as it was.
        if (rawBinder instanceof LocalBinder) {
            service.boundService = ((LocalBinder) rawBinder).getService();

        } else {
            // Unrecognized binder type
            String tag = LinkTarget.TAG;
        }
    }

    /**
     * Disconnection leaves boundService unchanged.
     */
    @Override
    public void onServiceDisconnected(ComponentName arg0) {
    }
}
