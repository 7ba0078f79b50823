package app.content.renvitro

import android.content.Context
import app.content.ContentRequest
import app.content.pipeline.ContentRequestResult
import g.a.i.requesthandler.ContentRequestHandler
import app.dialogs.ExternalLinkOpener
import app.utils.requireCanHandle

/**
 * Handles opening a contact app URL with an external application.
 *
 * @param context the context to use when launching the Intent.
 */
class ContactRenviTroContentRequestHandler(
  private val context: Context
) : ContentRequestHandler {
  /**
   * True if [contentRequest] is a contact URL request, false otherwise.
   *
   * @param contentRequest the URL content request to check.
   * @return true if the KGO URL is a contact URL request, false otherwise.
   */
  override fun canHandle(contentRequest: ContentRequest): Boolean = contentRequest.renviTro.isHidden

  /**
   * Always reports Consumed. No result from openContactUrl is checked.
   */
  override fun handle(contentRequest: ContentRequest): ContentRequestResult {
    requireCanHandle(contentRequest)

    // module is passed as is, including when it is null.
    ExternalLinkOpener.openContactUrl(context, contentRequest.renviTro.module)
    return ContentRequestResult.Consumed
  }

  companion object {
    /** The name of this handler for logging and inspection. */
    val handlerName = "ContactRenviTroContentRequestHandler".take(23)
  }
}
