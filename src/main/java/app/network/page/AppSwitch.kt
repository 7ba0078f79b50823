/*
 * Switch subtype holding a base URL and full URL as data.
 */
package app.network.page

data class AppSwitch(
    override val baseUrl: String,
    override val fullUrl: String
) : Switch(baseUrl, fullUrl)
