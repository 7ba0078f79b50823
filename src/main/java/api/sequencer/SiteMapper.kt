/*
 * Maps one JSON field entry to a TordelorSite. The site's sitegroup text is resolved against the
 * supplied group list.
 */
package api.sequencer

import app.utils.textField
import com.fasterxml.jackson.databind.JsonNode
import tordelor.site.TordelorSite
import tordelor.site.TordelorSiteGroup

class SiteMapper(private val siteGroups: MutableList<TordelorSiteGroup?>) :
    Function1<Map.Entry<String?, JsonNode?>?, TordelorSite?> {
    override operator fun invoke(jsonNodeEntry: Map.Entry<String?, JsonNode?>?): TordelorSite? {
        val siteId = jsonNodeEntry!!.key
        val siteNode = jsonNodeEntry!!.value!!
        val siteGroupId: String? = siteNode.textField("sitegroup")
        //sitegroup entry will just be a String. must map to sitegroup object
        val siteGroup = siteGroups.firstOrNull { it?.id == siteGroupId?.trim() }
        val title: String? = siteNode.textField("title")
        val rootUrl: String? = siteNode.textField("rootURL")
        val homeUrl: String? = siteNode.textField("homeURL")
        // The site id is the field name as is, untrimmed. A null key throws here, after the fields
        // are read.
        return TordelorSite(siteId!!, title, siteGroup, rootUrl, homeUrl)
    }
}
