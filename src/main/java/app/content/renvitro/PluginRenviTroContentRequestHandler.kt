package app.content.renvitro

import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import app.content.ContentRequest
import app.content.pipeline.ContentRequestResult
import g.a.i.requesthandler.ContentRequestHandler
import app.renvitro.RenviTroFactory
import app.nav2.ItemSelector
import app.utils.requireCanHandle
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Handles opening a plugin URL in an Activity.
 *
 * @param coroutineScope the coroutine scope from which to run activity and navigation handlers.
 * @param getActivity suspends until an [AppCompatActivity] is available and returns it.
 */
class PluginRenviTroContentRequestHandler(
  private val coroutineScope: CoroutineScope,
  private val getActivity: suspend () -> AppCompatActivity
) : ContentRequestHandler {
  /**
   * True if [contentRequest] is for opening a plugin URL in an Activity, false otherwise.
   *
   * @param contentRequest the URL content request to check.
   * @return true if the KGO URL's link target is an [ItemSelector], false otherwise.
   */
  override fun canHandle(contentRequest: ContentRequest): Boolean {
    // The link target is built again in handle, so both calls must see the same renviTro.
    val linkTarget = RenviTroFactory.findLinkTarget(contentRequest.renviTro)
    return linkTarget is ItemSelector
  }

  override fun handle(contentRequest: ContentRequest): ContentRequestResult {
    requireCanHandle(contentRequest)

    // Relies on canHandle having matched this request. For any other URL the cast yields null and
    // !! throws.
    val itemSelector = (RenviTroFactory.findLinkTarget(contentRequest.renviTro) as? ItemSelector)!!

    coroutineScope.launch {
      val activity = getActivity()
      val intent = Intent(activity, itemSelector.activityClass).apply {
        // Selector extras are added before originalRenviTro, so a selector extra with that key is
        // overwritten.
        itemSelector.savedState?.let { extras -> putExtras(extras) }
        putExtra("originalRenviTro", contentRequest.renviTro.id)
        // flags is assigned, not combined, so any flags set earlier on this Intent are replaced.
        flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK
      }

      // Request code for the item selection result
      activity.startActivityForResult(intent, 45)
    }

    return ContentRequestResult.Consumed
  }

  companion object {
    /** The name of this handler for logging and inspection. */
    val handlerName = "PluginRenviTroContentRequestHandler".take(23)
  }
}
