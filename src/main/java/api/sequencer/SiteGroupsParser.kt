/*
 * Builds a SitesApiResponse from the sitegroups and sites objects. Groups are mapped first because
 * SiteMapper receives the group list, and a missing sites key gives no sites.
 */
package api.sequencer

import app.utils.mapFields
import app.utils.parseJsonTree

object SiteGroupsParser: (String)-> SitesApiResponse {
    override fun invoke(json: String): SitesApiResponse {
        val root = json.parseJsonTree()
        val groups = root.get("sitegroups").mapFields(SiteGroupMapper).toMutableList()
        val sites = (root.get("sites")?.fields()?.asSequence() ?: emptySequence()).map(SiteMapper(groups)).toMutableList()
        return SitesApiResponse(sites, groups)
    }
}
