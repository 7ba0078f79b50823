/*
 * Serializes a HelloApiResponse back to JSON text, using the same keys HelloApiResponse.parse
 * reads. Optional sections (authentication, tabInfo, apiEndpoints) are written only when present.
 * Modules and capabilities are always written, possibly empty. Null text values are stored as JSON
 * null by Jackson's put.
 */
package api.sequencer

import com.fasterxml.jackson.databind.ObjectMapper

object HelloResponseWriter : Function1<HelloApiResponse?, String?> {
    override operator fun invoke(`helloApiResponse`: HelloApiResponse?): String? {
        // A null response gives null text rather than a JSON document.
        if (`helloApiResponse` == null) return null

        // A new mapper is created on every call; nothing is shared between calls.
        val mapper: ObjectMapper = ObjectMapper()

        val rootNode = mapper.createObjectNode()

        rootNode.put("version", `helloApiResponse`.appVersion)
        rootNode.put("appURL", `helloApiResponse`.appUrl)
        rootNode.put("rootURL", `helloApiResponse`.baseUrl)
        rootNode.put("homeURL", `helloApiResponse`.homeUrl)
        rootNode.put("authority", `helloApiResponse`.siteAuthority)
        rootNode.put("authfailedURL", `helloApiResponse`.authFailedUrl)

        val authentication = `helloApiResponse`.authentication
        if (authentication != null) {
            val authNode = rootNode.putObject("authentication")
            authNode.put("required", authentication.isRequired)
            authNode.put("authenticated", authentication.isAuthenticated)
            authNode.put("authority", authentication.authority)
            authNode.put("authURL", authentication.authUrl)
            authNode.put("authFailureURL", authentication.authFailureUrl)
        }

        // tabInfo.tabs is written only for Tabbed, so NoTabs is read back as NoTabs.
        val tabConfiguration = `helloApiResponse`.tabConfiguration
        if (tabConfiguration is Tabbed) {
            val tabInfoNode = rootNode.putObject("tabInfo")
            val tabsArrayNode = tabInfoNode.putArray("tabs")
            // A Tabbed with null tabInfos still writes an empty tabs array, which parses back as
            // Tabbed with an empty list.
            tabConfiguration.tabInfos?.forEach { tabInfo ->
                val tabNode = tabsArrayNode.addObject()
                tabNode.put("id", tabInfo.id)
                tabNode.put("title", tabInfo.title)
                tabNode.put("rootURL", tabInfo.rootUrl)
                tabNode.put("iconType", tabInfo.iconName)
                tabNode.put("navbarImage", tabInfo.navBarImage)
            }
        }

        // The modules array is always present. parse drops any module whose id is null.
        val modulesArrayNode = rootNode.putArray("modules")

        `helloApiResponse`.modules.forEach { module ->
            val moduleNode = modulesArrayNode.addObject()

            moduleNode.put("id", module.moduleId)
            moduleNode.put("parentId", module.parentId)
        }

        val capabilitiesNode = rootNode.putObject("capabilities")
        // Capability names become field names. A duplicate name overwrites the earlier value, so
        // two entries "x"=true then "x"=false leave only false.
        `helloApiResponse`.capabilities.forEach { capability ->
            capabilitiesNode.put(capability.capabilityName, capability.isEnabled)
        }

        val apiEndpoints = `helloApiResponse`.apiEndpoints
        if (apiEndpoints != null) {
            val endpointsNode = rootNode.putObject("apiEndpoints")
            endpointsNode.put("site_config", apiEndpoints.siteConfig)
            endpointsNode.put("menus", apiEndpoints.menus)
            endpointsNode.put("locate_site", apiEndpoints.locateSite)
            endpointsNode.put("device_register", apiEndpoints.registerDevice)
            endpointsNode.put("device_unregister", apiEndpoints.unregisterDevice)
            endpointsNode.put("outbound_link", apiEndpoints.outboundLink)
        }

        // Jackson may throw here while serializing; nothing is caught.
        return mapper.writeValueAsString(rootNode)
    }
}
