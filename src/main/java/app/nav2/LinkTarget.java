package app.nav2;

import android.content.Context;

/**
 * Describes the details of a navigatable destination in the app.
 */
abstract public class LinkTarget {

    public static final String TAG = LinkTarget.class.getSimpleName();
    public final String name;
    public final String path;
    public final Class<? extends Context> activityClass;

    /**
     * None of the three values is null-checked. All are final, so they stay fixed for the object's
     * life.
     */
    public LinkTarget(String name, String path, Class<? extends Context> c) {
        this.name = name;
        this.path = path;
        this.activityClass = c;
    }
}
