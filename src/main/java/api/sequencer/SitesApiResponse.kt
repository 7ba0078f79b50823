/*
 * Holds parsed sites and their site groups; the companion object is empty.
 */
package api.sequencer

import tordelor.site.TordelorSite
import tordelor.site.TordelorSiteGroup

data class SitesApiResponse(
    val sites: MutableList<TordelorSite?>,
    val siteGroups: MutableList<TordelorSiteGroup?>
) {
    companion object
}
