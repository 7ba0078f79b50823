package app.content.renvitro

import android.content.Context
import app.activity.ActivityLifecycleMonitor
import app.content.ContentRequest
import app.content.PipelineHost
import g.a.i.requesthandler.ContentRequestHandler
import app.core.content.requesthandler.renvitro.login.CompositeContentRequestHandler
import app.login.BiometricAuthenticationChallengeUi
import app.renvitro.login.ExternalLoginContentPresenter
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
   * One presenter for all the login handlers, so a login screen is launched at most once.
   */
  private val externalLoginContentPresenter by lazy {
    ExternalLoginContentPresenter(coroutineScope, activityLifecycleMonitor)
  }

  /**
   * The login handlers first, then the URL-type handlers; the internal browser only when a modal
   * content handler is given.
   */
  fun createContentRequestHandlers(): List<ContentRequestHandler> = listOfNotNull(
    CompositeContentRequestHandler(
      context,
      coroutineScope,
      createWebContentHttpUrlSchemeContentRequestHandler,
      loginParamsHandler,
      externalLoginContentPresenter,
      BiometricChallengeFunction(this),
    ),
    SiteSwitchRenviTroContentRequestHandler(siteRequestRepository, sitesApiResponse, coroutineScope),
    AppSwitchRenviTroContentRequestHandler(siteRequestRepository, coroutineScope),
    DownloadRenviTroContentRequestHandler(DownloadStartFunction(contentDownloader)),
    ContactRenviTroContentRequestHandler(context),
    IntentRenviTroContentRequestHandler(context),
    NativeRenviTroContentRequestHandler(WebContentHandlerLambda(this)),
    PluginRenviTroContentRequestHandler(coroutineScope, ActivityLookupFunction(activityLifecycleMonitor)),
    ExternalBrowserRenviTroContentRequestHandler(coroutineScope, ActivityLookupAdapterFunction(activityLifecycleMonitor)),
    modalContentHandler?.let { InternalBrowserRenviTroContentRequestHandler(it) },
  )

  /**
   * Creates a [BiometricAuthenticationChallengeUi] for the activity returned by the activity lifecycle monitor.
   *
   * @param messagePrompt the message prompt for the biometric dialog.
   * @param onSuccess invoked after the biometric login flow succeeds.
   * @param onFailure invoked after the biometric login flow fails.
   * @return the biometric challenge UI.
   */
  suspend fun createBiometricAuthenticationChallengeUi(
    messagePrompt: String,
    onSuccess: (String) -> Unit,
    onFailure: (String) -> Unit
  ): BiometricAuthenticationChallengeUi {
    // The activity is fetched on every call, not captured when the factory was built. Each
    // challenge UI therefore binds to whichever activity is current when it is requested. If none
    // is available yet, this call suspends until one is.
    val fragmentActivity = activityLifecycleMonitor.getActivity()!!
    // The UI receives the factory's coroutineScope and the callers' callbacks unchanged. The
    // callbacks receive the URL as a String.
    return BiometricAuthenticationChallengeUi(
      activity = fragmentActivity,
      coroutineScope = coroutineScope,
      url = messagePrompt,
      doLoginRequest = onSuccess,
      onLoginFallback = onFailure
    )
  }
}
