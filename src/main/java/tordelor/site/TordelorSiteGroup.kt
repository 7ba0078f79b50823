/*
 * Nullable id, title and Location; Location needs latitude and longitude, altitude optional.
 */
package tordelor.site

data class TordelorSiteGroup(
    val id: String?,
    val title: String?,
    val location: Location?
) {
    data class Location(
        val latitude: Double,
        val longitude: Double,
        val altitude: Float?
    )
}
