/*
 * Routes a content request to the messaging tab resolved from a link, then makes that tab active.
 */
package app.content

import app.renvitro.MutableRenviTro

class AppLinkContinuation(
    private val resolver: AppLinkHandler,
    private val link: MutableRenviTro,
    private val target: ContentRequest,
) {
    suspend operator fun invoke() {
        val index = resolver.resolveMessagingTabIndex(link)
        // The request is queued before the index switch, and both calls use the same resolved
        // index.
        resolver.addContentRequestToPipeline(index, target)
        resolver.updateActiveIndex(index)
    }
}
