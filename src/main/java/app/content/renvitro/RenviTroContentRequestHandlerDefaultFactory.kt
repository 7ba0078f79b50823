package app.content.renvitro

import android.content.Context
import app.activity.ActivityLifecycleMonitor
import app.content.ContentRequest
import app.content.PipelineHost
import g.a.i.requesthandler.ContentRequestHandler
import app.login.BiometricChallengeUi
import app.login.params.LoginParamsHandler
import app.network.page.LaunchUrlStore
import api.sequencer.SitesApiResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.StateFlow

/**
 * Default factory for KGO URL content request handlers.
 *
 * @param coroutineScope the coroutine scope from which to run background operations.
 * @param context the context to use for Android interaction, i.e. launching Intents.
 * @param loginParamsHandler the login parameters handler.
 * @param siteRequestRepository used for app switching operations.
 * @param sitesApiResponse the sites API response.
 * @property activityLifecycleMonitor the [ActivityLifecycleMonitor] from which to retrieve the
 * current activity.
 * @param contentDownloader used for downloading content.
 * @param createWebContentHttpUrlSchemeContentRequestHandler creates the [ContentRequestHandler]
 * for web content with HTTP URL schemes.
 * @param modalContentHandler the implementation for opening the content requested from a
 * [ContentRequest], or null if not available.
 */
class RenviTroContentRequestHandlerDefaultFactory(
  private val coroutineScope: CoroutineScope,
  private val context: Context,
  private val loginParamsHandler: LoginParamsHandler,
  private val siteRequestRepository: LaunchUrlStore,
  private val sitesApiResponse: StateFlow<SitesApiResponse?>,
  val activityLifecycleMonitor: ActivityLifecycleMonitor,
  private val contentDownloader: PipelineHost,
  private val createWebContentHttpUrlSchemeContentRequestHandler: () -> ContentRequestHandler,
  private val modalContentHandler: ((ContentRequest) -> Unit)?,
) {
  /**
   * Creates a [BiometricChallengeUi] for the activity returned by the activity lifecycle monitor.
   *
   * @param messagePrompt the message prompt for the biometric dialog.
   * @param onSuccess invoked after the biometric login flow succeeds.
   * @param onFailure invoked after the biometric login flow fails.
   * @return the biometric challenge UI.
   */
  suspend fun createBiometricAuthenticationChallengeUi(
    messagePrompt: String,
    onSuccess: (Any?) -> Unit,
    onFailure: (Any?) -> Unit
  ): BiometricChallengeUi {
    // The activity is fetched on every call, not captured when the factory was built. Each
    // challenge UI therefore binds to whichever activity is current when it is requested. If none
    // is available yet, this call suspends until one is.
    val fragmentActivity = activityLifecycleMonitor.getActivity()
    // The UI receives the factory's coroutineScope and the callers' callbacks unchanged. The
    // callbacks take Any?, so no result type is enforced here.
    return BiometricChallengeUi(
      activity = fragmentActivity,
      coroutineScope = coroutineScope,
      messagePrompt = messagePrompt,
      onSuccess = onSuccess,
      onFailure = onFailure
    )
  }
}
