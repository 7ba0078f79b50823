package app.content

import api.sequencer.NavState
import api.sequencer.Tabbed
import app.renvitro.RenviTroCreator
import app.renvitro.RenviTroImpl
import app.renvitro.LinkInfo

class ToolbarImageUrlsFunction {
    /**
     * Gets the list of toolbar image urls: one per tab when [item] is tabbed,
     * otherwise a single one for [staticImagePath].
     */
    internal suspend operator fun invoke(
        item: NavState?,
        staticImagePath: String?,
    ): List<LinkInfo?> {
        // A null path maps to a null entry, so a tabbed item still gets one entry per tab and
        // indexes match tab numbers.
        val getImageUrl = { imageUrl: String? ->
            if (RenviTroCreator.isInitialized) {
                if (imageUrl != null) {
                    RenviTroImpl(
                        originalUrl = imageUrl,
                        getAppUrl = RenviTroCreator.getAppUrl,
                        getBaseUrl = RenviTroCreator.getBaseUrl,
                        getApplicationId = RenviTroCreator.getApplicationId,
                    )
                } else null
            } else {
                // Thrown even for a null path when RenviTroCreator has not been initialized.
                throw Exception("RenviTroCreator.init() must be called before calling create()")
            }
        }
        // Tabbed items ignore staticImagePath; anything else, including a null item, gives a
        // one-element list.
        return when (item) {
            is Tabbed -> item.tabInfos.map { getImageUrl(it.navBarImage) }
            else -> mutableListOf(getImageUrl(staticImagePath))
        }
    }
}
