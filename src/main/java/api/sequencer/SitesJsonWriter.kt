package api.sequencer

import app.utils.createObjectNode
import com.fasterxml.jackson.databind.ObjectMapper

object SitesJsonWriter : Function1<SitesApiResponse?, String?> {
    override fun invoke(sitesResponse: SitesApiResponse?): String? {
        // A null response gives null instead of JSON.
        if (sitesResponse == null)
            return null
        // Sites and groups are written as objects keyed by id. A duplicate id keeps only the last
        // entry written.
        return ObjectMapper().let { objectMapper ->
            objectMapper.createObjectNode().also { rootNode ->
                rootNode.putObject("sites").also { sitesNode ->
                    sitesResponse.sites.forEach { sitesNode.set(it.siteId, createObjectNode(TordelorSiteWriter(it))) }
                }
                rootNode.putObject("sitegroups").also { groupsNode ->
                    sitesResponse.siteGroups.forEach { groupsNode.set(it.groupId, createObjectNode(TordelorSiteGroupWriter(it))) }
                }
            }.let(objectMapper::writeValueAsString)
        }
    }
}
