/*
 * Shows an AlertDialog for each location-site response that carries a prompt message. Responses
 * are collected in the given scope with collectLatest, so a newer one cancels handling of an older
 * one still in progress. Each dialog replaces the open one on the main thread, gets its buttons
 * from the response's prompt data and is kept in the dialog field.
 */
package app.location2

import api.sequencer.ApiBase
import api.sequencer.LocateSiteApiResponse
import app.content.ContentRequest
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class LocationSwitchDialogHandler(
  coroutineScope: CoroutineScope,
  locateSiteApiResponse: Flow<LocateSiteApiResponse>,
  private val getActivity: suspend () -> AppCompatActivity,
  val handleContentRequest: (ContentRequest) -> Unit,
  val handleApiRequest: (ApiBase) -> Unit
) {
  var dialog: AlertDialog? = null

  init {
    coroutineScope.launch {
      locateSiteApiResponse
        .filter { it.promptData.containsKey("message") }
        .collectLatest { updateLocateSiteApiResponse ->
          onUpdateLocateSiteApiResponse(updateLocateSiteApiResponse)
        }
    }
  }

  private suspend fun onUpdateLocateSiteApiResponse(updateLocateSiteApiResponse: LocateSiteApiResponse) {
    withContext(Dispatchers.Main) {
      // The previous dialog is dismissed first, so this handler keeps at most one on screen.
      dialog?.dismiss()
      AlertDialog.Builder(getActivity()).apply {
        val promptData = updateLocateSiteApiResponse.promptData
        setMessage(promptData["message"])

        // A button is added only when both its title and its URL are present; otherwise the dialog
        // has no such button.
        promptData["confirmButtonTitle"]?.let { confirmButtonTitle ->
          promptData["confirmButtonWebURL"]?.let { confirmButtonWebURL ->
            val listener = ConfirmButtonListener(this@LocationSwitchDialogHandler, confirmButtonWebURL)
            setPositiveButton(confirmButtonTitle, listener)
          }
        }

        promptData["cancelButtonTitle"]?.let { cancelButtonTitle ->
          promptData["cancelButtonURL"]?.let { cancelButtonURL ->
            val cancelButtonListener = CancelButtonListener(this@LocationSwitchDialogHandler, cancelButtonURL)
            setNegativeButton(cancelButtonTitle, cancelButtonListener)
          }
        }

        setOnCancelListener(DismissListener(this@LocationSwitchDialogHandler))
      }.show().also { dialog = it }
    }
  }
}
