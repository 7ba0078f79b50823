/*
 * Writes a SitesApiResponse as JSON with sites and sitegroups objects, each entry keyed by its id,
 * the layout SiteGroupsParser reads; null input gives null.
 */
package api.sequencer

import app.utils.createObjectNode
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.ObjectMapper

object SitesJsonWriter : Function1<SitesApiResponse?, String?> {
    override fun invoke(sitesResponse: SitesApiResponse?): String? {
        if (sitesResponse == null)
            return null
        // Null entries are skipped, and two entries sharing an id leave only the later one, since
        // set replaces the field.
        return ObjectMapper().let { objectMapper ->
            objectMapper.createObjectNode().also { rootNode ->
                rootNode.putObject("sites").also { sitesNode ->
                    sitesResponse.sites.filterNotNull().forEach { sitesNode.set<JsonNode>(it.id, createObjectNode(SiteWriter(it))) }
                }
                rootNode.putObject("sitegroups").also { groupsNode ->
                    sitesResponse.siteGroups.filterNotNull().forEach { groupsNode.set<JsonNode>(it.id, createObjectNode(SiteGroupWriter(it))) }
                }
            }.let(objectMapper::writeValueAsString)
        }
    }
}
