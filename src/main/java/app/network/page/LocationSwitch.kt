/*
 * Switch subtype that LaunchUrlStore emits, with both URLs set alike.
 */
package app.network.page

data class LocationSwitch(
    override val baseUrl: String,
    override val fullUrl: String,
) : Switch(baseUrl, fullUrl)
