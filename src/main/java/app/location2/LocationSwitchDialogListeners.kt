package app.location2

import android.content.DialogInterface
import api.sequencer.HelloApiRequest
import api.sequencer.LocateSiteApiRequest
import app.content.ContentRequest
import app.network.page.HttpRequestParams
import app.renvitro.RenviTroCreator

/**
 * Opens a prompt button's URL: the hello and locatesite endpoints become api requests (the cancel
 * button's URL parameters go along), a private URL switches site and any other a content request.
 */
private fun LocationSwitchDialogHandler.openPromptUrl(url: String, forwardParams: Boolean) {
  val renviTro = RenviTroCreator.create(url) ?: return
  val action = renviTro.action
  val params = if (forwardParams) renviTro.headers else null
  when {
    !renviTro.isPrivate && action?.contains("/tordelor/hello.json") == true ->
      handleApiRequest(HelloApiRequest(params?.let { HashMap<String?, List<String?>?>(it) }))
    !renviTro.isPrivate && action?.contains("/tordelor/locatesite.json") == true ->
      handleApiRequest(LocateSiteApiRequest(params))
    else -> handleContentRequest(ContentRequest(renviTro, HttpRequestParams(url)))
  }
}

class ConfirmButtonListener(
  private val handler: LocationSwitchDialogHandler,
  private val url: String
) : DialogInterface.OnClickListener {
  override fun onClick(dialog: DialogInterface?, which: Int) {
    handler.openPromptUrl(url, false)
  }
}

class CancelButtonListener(
  private val handler: LocationSwitchDialogHandler,
  private val url: String
) : DialogInterface.OnClickListener {
  override fun onClick(dialog: DialogInterface?, which: Int) {
    handler.openPromptUrl(url, true)
  }
}

/**
 * Forgets the dialog once it is cancelled.
 */
class DismissListener(private val handler: LocationSwitchDialogHandler) : DialogInterface.OnCancelListener {
  override fun onCancel(dialog: DialogInterface?) {
    handler.dialog = null
  }
}
