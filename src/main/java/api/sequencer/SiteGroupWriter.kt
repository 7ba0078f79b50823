/*
 * Writes a site group's title and optional location into a given node. It uses the lat, lon and
 * altitude keys that SiteGroupMapper reads. The group id is not written here, and a null node
 * throws.
 */
package api.sequencer

import com.fasterxml.jackson.databind.node.ObjectNode
import tordelor.site.TordelorSiteGroup

internal class SiteGroupWriter(private val siteGroup: TordelorSiteGroup) :
    Function1<ObjectNode?, Unit> {
    override operator fun invoke(`siteGroupNode`: ObjectNode?) {
        `siteGroupNode`!!.put("title", siteGroup.title)
        val location = siteGroup.location
        if (location != null) {
            val locationNode = `siteGroupNode`.putObject("location")
            locationNode.put("lat", location.latitude)
            locationNode.put("lon", location.longitude)
            locationNode.put("altitude", location.altitude)
        }
    }
}
