package app.renvitro;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.nav2.LinkTarget;
import app.nav2.ServiceTarget;

/**
 * The plugins the manifest declares, as the Application registers them at start: activities by
 * plugin name, services by simple class name, and the services that launch activities. A URL names
 * its plugin with _renvitro_nativeplugin.
 */
public final class RenviTroFactory {
    public static final String TAG = RenviTroFactory.class.getSimpleName();
    public static final Map<String, LinkTarget> pluginsByClass = new HashMap<>();
    public static final List<ServiceTarget> launcherServices = new ArrayList<>();
    public static final Map<String, ServiceTarget> servicesByName = new HashMap<>();

    private RenviTroFactory() {}

    /** The plugin the URL names, or null for any other URL or an unknown plugin. */
    public static LinkTarget findLinkTarget(LinkInfo url) {
        if (url == null || !url.isCustom()) {
            return null;
        }
        return pluginsByClass.get(url.getIconName());
    }

    /** The plugin registered under this name with this version, or null. */
    public static LinkTarget findTarget(String name, String version) {
        LinkTarget target = pluginsByClass.get(name);
        return target != null && (version == null || version.equals(target.path)) ? target : null;
    }
}
