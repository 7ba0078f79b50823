package app.content

import api.sequencer.HelloApiResponse
import api.sequencer.Tabbed
import app.renvitro.MutableRenviTro
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first

/**
 * Finds the tab in which an app link is opened.
 */
class AppLinkHandler(
    val coroutineScope: CoroutineScope,
    private val hello: StateFlow<HelloApiResponse>,
    internal val addContentRequestToPipeline: (Int, ContentRequest) -> Unit,
    internal val updateActiveIndex: (Int) -> Unit
){
    /**
     * Returns the index of the messaging tab if the action of [renviTro] refers to messaging and
     * such a tab exists, otherwise zero.
     */
    suspend fun resolveMessagingTabIndex(renviTro: MutableRenviTro) : Int {
        // Substring match on the action; a null action, another action or a missing messaging tab
        // all give 0.
        return if (renviTro.action?.contains("tordelor_messaging") == true) {
            getMessagingTabIndex()
        } else {
            null
        } ?: 0
    }

    /** Opens an app link in the tab that [resolveMessagingTabIndex] picks, and selects that tab. */
    suspend fun open(renviTro: MutableRenviTro, contentRequest: ContentRequest) =
        AppLinkContinuation(this, renviTro, contentRequest)()

    suspend fun getMessagingTabIndex() : Int? {
        // Suspends until a non-null response is available.
        val gettingStartedResponse = hello.filterNotNull().first()
        val tabConfig = gettingStartedResponse.tabConfiguration

        // Only a tabbed configuration can contain a messaging tab.
        if (tabConfig !is Tabbed) {
            return null
        }

        // The first tab with id "messaging" wins; -1 means none and becomes null.
        val index = tabConfig.tabInfos.indexOfFirst { tab ->
            tab.id == "messaging"
        }
        return if (index < 0) null else index
    }
}
