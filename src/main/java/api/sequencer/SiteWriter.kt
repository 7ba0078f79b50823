/*
 * Writes a site's fields into a given node. The group is stored as its id under "sitegroup", which
 * SiteMapper resolves back. A null group writes JSON null.
 */
package api.sequencer

import com.fasterxml.jackson.databind.node.ObjectNode
import tordelor.site.TordelorSite

internal class SiteWriter(private val site: TordelorSite) : Function1<ObjectNode?, Unit> {
    override operator fun invoke(`siteNode`: ObjectNode?) {
        `siteNode`!!.put("title", site.title)
        val siteGroup = site.siteGroup
        val groupId = siteGroup?.id
        `siteNode`.put("sitegroup", groupId)
        `siteNode`.put("rootURL", site.rootUrl)
        `siteNode`.put("homeURL", site.homeUrl)
    }
}
