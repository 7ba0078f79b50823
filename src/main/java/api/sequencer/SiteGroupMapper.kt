/*
 * Maps one JSON field entry to a TordelorSiteGroup.
 */
package api.sequencer

import app.utils.doubleField
import app.utils.floatField
import app.utils.textField
import com.fasterxml.jackson.databind.JsonNode
import tordelor.site.TordelorSiteGroup
import tordelor.site.TordelorSiteGroup.Location

object SiteGroupMapper : Function1<Map.Entry<String?, JsonNode?>?, TordelorSiteGroup?> {
    override operator fun invoke(jsonNodeEntry: Map.Entry<String?, JsonNode?>?): TordelorSiteGroup? {
        // The group id is the trimmed field name, and a null entry, key or value throws.
        // SiteMapper compares trimmed references against this id.
        val siteGroupId = jsonNodeEntry!!.key!!.trim()
        val title: String? = jsonNodeEntry!!.value!!.textField("title")
        val groupTitle = title?.trim()
        var location: Location? = null
        val locationNode = jsonNodeEntry!!.value!!["location"]
        // A location is built only when both lat and lon keys exist; otherwise it stays null.
        // Altitude may be null. If doubleField yields null for either key, the !! throws.
        if (locationNode != null && locationNode.has("lat") && locationNode.has("lon")) {
            val latDouble = locationNode.doubleField("lat")
            val latitude = latDouble!!
            val lonDouble = locationNode.doubleField("lon")
            val longitude = lonDouble!!
            val altitude = locationNode.floatField("altitude")
            location = Location(latitude, longitude, altitude)
        }
        return TordelorSiteGroup(siteGroupId, groupTitle, location)
    }
}
