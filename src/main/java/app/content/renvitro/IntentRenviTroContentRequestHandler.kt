package app.content.renvitro

import android.content.Context
import app.content.ContentRequest
import app.content.pipeline.ContentRequestResult
import g.a.i.requesthandler.ContentRequestHandler
import app.dialogs.ExternalLinkOpener
import app.utils.requireCanHandle

/**
 * Handles opening a generic URL with an external application via an [Intent].
 *
 * @param context the context whose application context is used when launching the Intent.
 */
class IntentRenviTroContentRequestHandler(
  context: Context
) : ContentRequestHandler {
  /**
   * Only the application context is kept, so this handler never holds on to an Activity passed in.
   */
  private val applicationContext = context.applicationContext

  override fun canHandle(contentRequest: ContentRequest) = contentRequest.renviTro.isEnabled

  override fun handle(contentRequest: ContentRequest): ContentRequestResult {
    requireCanHandle(contentRequest)

    // Opens name, not module as the other handlers do. Always reports Consumed.
    ExternalLinkOpener.openIntentUrl(applicationContext, contentRequest.renviTro.name)
    return ContentRequestResult.Consumed
  }

  companion object {
    /** The name of this handler for logging and inspection. */
    val handlerName = "IntentRenviTroContentRequestHandler".take(23)
  }
}
