package app.content.renvitro

import androidx.appcompat.app.AppCompatActivity
import app.content.ContentRequest
import app.content.pipeline.ContentRequestResult
import g.a.i.requesthandler.ContentRequestHandler
import app.navigation2.UrlNavigator
import app.utils.requireCanHandle

/**
 * Handles opening a native app URL with an external application.
 *
 * @param getActivity returns the current [AppCompatActivity], or null if not available.
 */
class NativeRenviTroContentRequestHandler(
  private val getActivity: () -> AppCompatActivity?
) : ContentRequestHandler {
  override fun canHandle(contentRequest: ContentRequest) = contentRequest.renviTro.isOpenInNewWindow

  override fun handle(contentRequest: ContentRequest): ContentRequestResult {
    requireCanHandle(contentRequest)

    // This getActivity does not suspend. With no current activity, the request is returned
    // NotHandled instead of waiting.
    val activity = getActivity() ?: return ContentRequestResult.NotHandled(
      contentRequest,
      "Unable to get Activity"
    )

    // A false result from openNativeApp also yields NotHandled. It carries its own message so the
    // two failure cases can be told apart.
    return if (UrlNavigator.openNativeApp(activity, contentRequest.renviTro)) {
      ContentRequestResult.Consumed
    } else {
      ContentRequestResult.NotHandled(contentRequest, "Unable to open native URL")
    }
  }

  companion object {
    /** The name of this handler for logging and inspection. */
    val handlerName = "NativeRenviTroContentRequestHandler".take(23)
  }
}
