package app.content.renvitro

import app.content.ContentRequest
import app.content.pipeline.ContentRequestResult
import g.a.i.requesthandler.ContentRequestHandler
import app.utils.requireCanHandle

/**
 * Handles downloading a bookmarked file.
 *
 * @param downloadContent accepts the URL content request to download, and returns `true` for
 * success, `false` for failure.
 */
class DownloadRenviTroContentRequestHandler(
  private val downloadContent: (ContentRequest) -> Boolean
) : ContentRequestHandler {
  /**
   * True if [contentRequest] is for downloading a bookmarked file, false otherwise.
   *
   * @param contentRequest the URL content request to check.
   * @return true if the KGO URL is for downloading a bookmarked file, false otherwise.
   */
  override fun canHandle(contentRequest: ContentRequest): Boolean = contentRequest.renviTro.isBookmarked

  /**
   * The result follows downloadContent. True gives Consumed. False gives NotHandled with a null
   * message, so the caller receives the request back.
   */
  override fun handle(contentRequest: ContentRequest): ContentRequestResult {
    requireCanHandle(contentRequest)

    return if (downloadContent(contentRequest)) {
      ContentRequestResult.Consumed
    } else {
      ContentRequestResult.NotHandled(contentRequest, null)
    }
  }

  companion object {
    /** The name of this handler for logging and inspection. */
    val handlerName = "DownloadRenviTroContentRequestHandler".take(23)
  }
}
