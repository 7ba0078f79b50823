/*
 * Parses a raw sites JSON reply into a SitesApiResponse after checking that its command is sites.
 * The sitegroups object is mapped into groups first, and each site entry is then mapped with those
 * groups.
 */
package api.sequencer

import app.utils.mapFields
import app.utils.parseJsonTree
import com.fasterxml.jackson.databind.JsonNode

object SiteConfigParser2 : (String) -> SitesApiResponse {
    override fun invoke(rawResponse: String): SitesApiResponse {
        val rootNode = rawResponse.parseJsonTree()
        UnexpectedCommandException.checkCommand(rootNode, "sites")
        rootNode.get("response").let { responseNode ->
            val siteGroupNode = responseNode.get("sitegroups")
            // Groups must exist before the sites, because SiteMapper is built with them.
            val siteGroups = siteGroupNode.mapFields(SiteGroupMapper).toMutableList()
            val siteEntries: Sequence<Map.Entry<String, JsonNode>> =
                responseNode.get("sites")?.fields()?.asSequence() ?: emptySequence()
            val sites = siteEntries.map(SiteMapper(siteGroups)).toMutableList()
            return SitesApiResponse(sites, siteGroups)
        }
    }
}
