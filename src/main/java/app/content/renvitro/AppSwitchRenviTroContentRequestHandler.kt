package app.content.renvitro

import app.content.ContentRequest
import app.content.pipeline.ContentRequestResult
import g.a.i.requesthandler.ContentRequestHandler
import app.dialogs.UrlUtils
import app.dialogs.VersionUtils
import app.network.page.AppSwitch
import app.network.page.LaunchUrlStore
import app.utils.requireCanHandle
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Handles submitting a new value to the site request repository.
 *
 * @param siteRequestRepository the site request repository to update with new app switch requests.
 * @param coroutineScope the coroutine scope to use for site request repository updates.
 */
class AppSwitchRenviTroContentRequestHandler(
  private val siteRequestRepository: LaunchUrlStore,
  private val coroutineScope: CoroutineScope
) : ContentRequestHandler {
  /**
   * True if [contentRequest] is an app switching request, false otherwise.
   *
   * @param contentRequest the URL content request to check.
   * @return true if the KGO URL is an app switching request, false otherwise.
   */
  override fun canHandle(contentRequest: ContentRequest): Boolean = contentRequest.renviTro.subtitle == "app"

  /**
   * Always returns Consumed, even when module is null and nothing is emitted, so an app-switch URL
   * never reaches a later handler.
   */
  override fun handle(contentRequest: ContentRequest): ContentRequestResult {
    requireCanHandle(contentRequest)

    val switchUrl = contentRequest.renviTro.module
    if (switchUrl != null) {
      // The query is stripped before trailing slashes, so a slash that sat just before the query
      // is also removed. The same cleaned value is used for both the requested site and the data
      // feed.
      val cleanSwitchUrl = VersionUtils.stripTrailingChars(UrlUtils.stripQuery(switchUrl), "/")
      // emit suspends, so it runs in coroutineScope. handle returns before the switch is
      // delivered.
      coroutineScope.launch {
        val siteRequest = AppSwitch(
          baseUrl = cleanSwitchUrl,
          fullUrl = cleanSwitchUrl,
        )
        siteRequestRepository.switchFlow.emit(siteRequest)
      }
    }

    return ContentRequestResult.Consumed
  }

  companion object {
    /** The name of this handler for logging and inspection. */
    val handlerName = "AppSwitchRenviTroContentRequestHandler".take(23)
  }
}
