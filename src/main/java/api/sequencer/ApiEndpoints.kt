/*
 * Holds nullable endpoint strings, any of which may be absent.
 */
package api.sequencer

data class ApiEndpoints(
    val siteConfig: String?,
    val menus: String?,
    val locateSite: String?,
    val registerDevice: String?,
    val unregisterDevice: String?,
    val outboundLink: String?,
)
