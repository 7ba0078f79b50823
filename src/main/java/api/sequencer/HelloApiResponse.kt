/*
 * Builds a HelloApiResponse from a parsed JSON tree. parse reads each top-level section
 * separately: plain text fields, then authentication, tab layout, modules, capabilities and API
 * endpoints. Absent sections become null, NoTabs or empty lists rather than failing.
 * HelloResponseWriter writes the same keys, so a written response can be read back here.
 */
package api.sequencer

import android.net.Uri
import app.dialogs.UrlUtils.hostWithPort
import app.dialogs.VersionUtils.stripTrailingChars
import app.utils.booleanField
import app.utils.objectField
import app.utils.textField
import app.utils.mapFields
import com.fasterxml.jackson.databind.JsonNode

data class HelloApiResponse(
    val appVersion: String?,
    val appUrl: String?,
    val baseUrl: String?,
    val homeUrl: String?,
    val siteAuthority: String?,
    val authFailedUrl: String?,
    val authentication: Authentication?,
    val tabConfiguration: NavState,
    val modules: MutableList<Module>,
    val capabilities: MutableList<Capability>,
    val apiEndpoints: ApiEndpoints?
) {
    companion object {
        fun parse(tree: JsonNode): HelloApiResponse {
            // baseUrl is rootURL passed through stripTrailingChars with "/". It is null when
            // textField gives null.
            val baseUrl: String? = tree.textField("rootURL")?.let {
                stripTrailingChars(
                    it,
                    "/"
                )
            }

            var appUrl: String? = tree.textField("appURL")
            // If appURL is absent, it is rebuilt as scheme + "://" + hostWithPort from baseUrl.
            // Any throwable from that is swallowed, leaving appUrl null.
            if (appUrl == null) {
                try {
                    val location = Uri.parse(baseUrl)
                    appUrl = location.scheme + "://" + hostWithPort(location)
                } catch (ignored: Throwable) {
                }
            }

            val appVersion: String? = tree.textField("version")
            val homeUrl: String? = tree.textField("homeURL")
            val siteAuthority: String? = tree.textField("authority")
            val authFailedUrl: String? = tree.textField("authfailedURL")

            var authentication: Authentication? = null
            val authenticationNode = tree["authentication"]
            // Authentication exists only when the node is present. Missing required or
            // authenticated flags default to false, so a bare {} yields both false with null URLs.
            if (authenticationNode != null) {
                var required: Boolean? = authenticationNode.booleanField("required")
                if (required == null) required = false
                var authenticated: Boolean? = authenticationNode.booleanField("authenticated")
                if (authenticated == null) authenticated = false

                authentication = Authentication(
                    required,
                    authenticated,
                    authenticationNode.textField("authority"),
                    authenticationNode.textField("authURL"),
                    authenticationNode.textField("authFailureURL")
                )
            }

            // Tabbed is chosen only when tabInfo.tabs is an array. If tabInfo is missing, or tabs
            // is missing or not an array, the layout stays NoTabs. An empty array gives Tabbed
            // with an empty list.
            var tabConfiguration: NavState = NoTabs
            val tabInfoNode = tree["tabInfo"]
            if (tabInfoNode != null) {
                var tabInfos: MutableList<TabInfo>? = null
                val tabsNode = tabInfoNode["tabs"]

                if (tabsNode != null) {
                    if (tabsNode.isArray()) {
                        tabInfos = ArrayList<TabInfo>(
                            tabsNode.size()
                        )
                        // Each element keeps its position, and every text field may be null.
                        for (i in 0..<tabsNode.size()) {
                            val tabNode = tabsNode.get(i)
                            val tabInfo = TabInfo(
                                tabNode.textField("id"),
                                tabNode.textField("title"),
                                tabNode.textField("rootURL"
                                ),
                                tabNode.textField("iconType"),
                                tabNode.textField("navbarImage"
                                )
                            )
                            tabInfos.add(tabInfo)
                        }
                    }
                }

                if (tabInfos != null) {
                    tabConfiguration = Tabbed(tabInfos)
                }
            }

            val modules: MutableList<Module> = mutableListOf()
            val modulesNode = tree["modules"]
            if (modulesNode != null) {
                // Jackson iterates array elements, or object values, in order. Entries without an
                // id are skipped, while parentId may be null.
                for (entry in modulesNode) {
                    val moduleId: String? = entry.textField("id")
                    if (moduleId != null) {
                        val parentId: String? = entry.textField("parentId")
                        val module = Module(moduleId, parentId)
                        modules.add(module)
                    }
                }
            }

            val capabilities: MutableList<Capability>
            // Each field of the capabilities object becomes one Capability via CapabilityParser. A
            // missing object gives an empty list.
            val capabilitiesNode = tree.objectField("capabilities")
            capabilities = if (capabilitiesNode != null) {
                capabilitiesNode.mapFields<Capability>(CapabilityParser
                ).toMutableList()
            } else {
                mutableListOf<Capability>()
            }

            var apiEndpoints: ApiEndpoints? = null
            // The six endpoint URLs are read individually and any may be null. The whole
            // ApiEndpoints is null only when apiEndpoints is absent.
            val apiEndpointsNode = tree.objectField("apiEndpoints")
            if (apiEndpointsNode != null) {
                val siteConfigUrl: String? = apiEndpointsNode.textField("site_config")
                val menusUrl: String? = apiEndpointsNode.textField("menus")
                val locateSiteUrl: String? = apiEndpointsNode.textField("locate_site")
                val registerDeviceUrl: String? = apiEndpointsNode.textField("device_register")
                val unregisterDeviceUrl: String? =
                    apiEndpointsNode.textField("device_unregister")
                val outboundLinkUrl: String? = apiEndpointsNode.textField("outbound_link")
                apiEndpoints =
                    ApiEndpoints(
                        siteConfigUrl,
                        menusUrl,
                        locateSiteUrl,
                        registerDeviceUrl,
                        unregisterDeviceUrl,
                        outboundLinkUrl
                    )
            }

            // The argument order must match the constructor's declared order, since it is
            // positional.
            return HelloApiResponse(
                appVersion,
                appUrl,
                baseUrl,
                homeUrl,
                siteAuthority,
                authFailedUrl,
                authentication,
                tabConfiguration,
                modules,
                capabilities,
                apiEndpoints
            )
        }
    }
}
