/*
 * Groups the coroutine scope, resources, lifecycle monitor, event flows and callbacks that web
 * view code needs into one constructor argument. The class only stores them and does not run or
 * collect anything itself.
 */
package app.content.navigation2

import app.activity.ActivityLifecycleMonitor
import app.activity.ActivityResult
import app.content.ContentRequest
import app.webbridge.handlers.JavaScriptCallbackListener
import app.webbridge.handlers.JavaScriptCallbackPayload
import app.network.page.PageRefreshOptions
import app.network.page.UpdatedContentMessageRequest
import app.snackbar.TransientMessageHelper
import app.theme.SiteTheme
import app.utils.resources.ResourceProvider
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.CoroutineScope

class WebViewDependencies(
    val coroutineScope: CoroutineScope,
    val resourceProvider: ResourceProvider,
    val activityLifecycleMonitor: ActivityLifecycleMonitor,
    val activityResult: Flow<ActivityResult>,
    val transientMessageHelper: TransientMessageHelper,
    val siteTheme: Flow<SiteTheme>,
    val cachedPageUpdates: Flow<PageRefreshOptions>,
    val updatedContentMessageRequests: Flow<UpdatedContentMessageRequest>,
    val openInExternalBrowser: (String) -> Unit,
    val createJavaScriptWebBridge: ((JavaScriptCallbackPayload) -> Unit) -> JavaScriptCallbackListener,
    val makeDownloadRequest: suspend (ContentRequest) -> Unit
)
