package app.location2

import api.sequencer.ApiBase
import api.sequencer.LocateSiteApiResponse
import app.content.ContentRequest
import c.b.c.h_2
import c.b.c.i_2
import f.a.p2.g0
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Shows one dialog for each locate-site response whose prompt carries a "message".
 */
class LocationSwitchDialogHandler(
  coroutineScope: CoroutineScope,
  locateSiteApiResponse: Flow<LocateSiteApiResponse>,
  private val getActivity: suspend () -> i_2,
  val handleContentRequest: (ContentRequest) -> Unit,
  val handleApiRequest: (ApiBase) -> Unit
) {
  var dialog: h_2? = null

  init {
    // collectLatest cancels handling of an older response when a newer one arrives.
    coroutineScope.launch {
      g0(locateSiteApiResponse)
        .filter { it.promptData.containsKey("message") }
        .collectLatest { updateLocateSiteApiResponse ->
          onUpdateLocateSiteApiResponse(updateLocateSiteApiResponse)
        }
    }
  }

  private suspend fun onUpdateLocateSiteApiResponse(updateLocateSiteApiResponse: LocateSiteApiResponse) {
    // All dialog work runs on the main thread.
    withContext(Dispatchers.Main) {
      // Dismiss the previous dialog first so that only one is on screen.
      dialog?.dismiss()
      h_2.a(getActivity()).apply {
        val promptData = updateLocateSiteApiResponse.promptData
        a.g = promptData["message"]

        // The confirm button is added only when both its title and URL are present; the cancel
        // button follows the same rule.
        promptData["confirmButtonTitle"]?.let { confirmButtonTitle ->
          promptData["confirmButtonWebURL"]?.let { confirmButtonWebURL ->
            val listener = ConfirmButtonListener(this@LocationSwitchDialogHandler, confirmButtonWebURL)
            a.h = confirmButtonTitle
            a.i = listener
          }
        }

        promptData["cancelButtonTitle"]?.let { cancelButtonTitle ->
          promptData["cancelButtonURL"]?.let { cancelButtonURL ->
            val cancelButtonListener = CancelButtonListener(this@LocationSwitchDialogHandler, cancelButtonURL)
            a.j = cancelButtonTitle
            a.k = cancelButtonListener
          }
        }

        a.o = DismissListener(this@LocationSwitchDialogHandler)
      }.i().also { dialog = it }
    }
  }
}
