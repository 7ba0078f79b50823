package app.nav2;

import android.app.Service;
import android.content.ServiceConnection;

/**
 * A {@link ServiceTarget} is a {@link LinkTarget} whose destination is a {@link Service}.
 *
 * The {@link ServiceBinding} is the connection callback for it.
 */
public class ServiceTarget extends LinkTarget {

    /**
     * Starts null; ServiceBinding writes it when a connection arrives.
     */
    public Service boundService;
    public ServiceConnection connection;

    /**
     * This bound is narrower than LinkTarget's, so activityClass here always names a Service
     * subclass.
     */
    public ServiceTarget(String name, String path, Class<? extends Service> c) {
        super(name, path, c);
    }

}
