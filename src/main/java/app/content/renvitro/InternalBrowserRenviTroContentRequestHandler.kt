package app.content.renvitro

import app.content.ContentRequest
import app.content.pipeline.ContentRequestResult
import g.a.i.requesthandler.ContentRequestHandler
import app.utils.requireCanHandle

/**
 * Handles opening a URL with an internal browser.
 *
 * @param handleModalContent the implementation for opening the content requested from a [ContentRequest].
 */
class InternalBrowserRenviTroContentRequestHandler(
  private val handleModalContent: (ContentRequest) -> Unit
) : ContentRequestHandler {
  /**
   * True if [contentRequest] is for opening a URL with an internal browser, false otherwise.
   *
   * @param contentRequest the URL content request to check.
   * @return true if the KGO URL is external and its `_renvitro_nativebrowser` parameter is
   * `internal`.
   */
  override fun canHandle(contentRequest: ContentRequest): Boolean = with(contentRequest.renviTro) {
    // Needs the exact value "internal". isRequired is not checked here, unlike the
    // external-browser handler.
    isExternal && getStringValue("_renvitro_nativebrowser") == "internal"
  }

  override fun handle(contentRequest: ContentRequest): ContentRequestResult {
    requireCanHandle(contentRequest)

    // handleModalContent runs on the calling thread and finishes before Consumed is returned.
    handleModalContent(contentRequest)
    return ContentRequestResult.Consumed
  }

  companion object {
    /** The name of this handler for logging and inspection. */
    val handlerName = "InternalBrowserRenviTroContentRequestHandler".take(23)
  }
}
