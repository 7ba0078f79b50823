package app.content.renvitro

import androidx.appcompat.app.AppCompatActivity
import app.content.ContentRequest
import app.content.pipeline.ContentRequestResult
import g.a.i.requesthandler.ContentRequestHandler
import app.navigation2.UrlNavigator
import app.utils.requireCanHandle
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Handles opening a URL with an external browser.
 *
 * @param coroutineScope the coroutine scope from which to run activity and navigation handlers.
 * @param getActivity suspends until an [AppCompatActivity] is available and returns it.
 */
class ExternalBrowserRenviTroContentRequestHandler(
  private val coroutineScope: CoroutineScope,
  private val getActivity: suspend () -> AppCompatActivity
) : ContentRequestHandler {
  /**
   * True if [contentRequest] is for opening an external URL in an external browser, false otherwise.
   *
   * @param contentRequest the URL content request to check.
   * @return true if the KGO URL is external and required, and its `_renvitro_externalbrowser`
   * parameter is `1`.
   */
  override fun canHandle(contentRequest: ContentRequest): Boolean = with(contentRequest.renviTro) {
    // All three must hold. The parameter must be exactly "1"; values such as "true" or "yes" do
    // not match.
    isExternal && isRequired &&
      getStringValue("_renvitro_externalbrowser") == "1"
  }

  /**
   * Returns Consumed at once. The browser opens later, once getActivity resumes inside
   * coroutineScope. If that scope is cancelled first, nothing opens and the caller is not told.
   */
  override fun handle(contentRequest: ContentRequest): ContentRequestResult {
    requireCanHandle(contentRequest)

    coroutineScope.launch {
      val activity = getActivity()
      UrlNavigator.openInBrowser(activity, contentRequest.renviTro)
    }

    return ContentRequestResult.Consumed
  }

  companion object {
    /** The name of this handler for logging and inspection. */
    val handlerName = "ExternalBrowserRenviTroContentRequestHandler".take(23)
  }
}
