/*
 * Routes plugin results from a flow to page display. init collects the flow in the given scope and
 * passes each RenviTroResult to handleRenviTroResult. That method checks isModo4 for every result.
 * When it is true, a ContentRequest goes to the modal or the normal content callback. Otherwise
 * the legacy path starts activities through the current activity from activityLifecycleMonitor.
 */
package app.nav2

import android.content.Intent
import app.activity.ActivityLifecycleMonitor
import app.content.ContentRequest
import app.navigation2.UrlNavigator
import app.network.page.HttpRequestParams
import androidx.appcompat.app.AppCompatActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import welbemex.tordelor.activity.ModuleActivity

class PluginResultHandler(
    private val coroutineScope: CoroutineScope,
    private val activityLifecycleMonitor: ActivityLifecycleMonitor,
    private val isModo4 : suspend ()->Boolean,
    private val showContent : (ContentRequest)->Unit,
    private val showModalContent : (ContentRequest)->Unit)
    {

    /**
     * Collects for as long as coroutineScope lives; result types other than RenviTroResult are
     * dropped silently.
     */
    fun init(resultFlow: Flow<PluginResult>) {
        // onEach suspends collection while a result is handled, so a slow isModo4 call delays all
        // later results.
        resultFlow.onEach { result ->
            when(result){
                is RenviTroResult -> {
                   handleRenviTroResult(result)
                }
                else -> { /* not supported */ }
            }
        }.launchIn(coroutineScope)
    }

    // Shows the page of the result URL, modally if requested
    private suspend fun handleRenviTroResult(result: RenviTroResult) = if(isModo4()) {

        // The request params take the URL's module, falling back to an empty string when the
        // module is null.
        ContentRequest(
            result.resultUrl,
            requestParams = HttpRequestParams(result.resultUrl.module ?: "")
        ).let { contentRequest ->
            if(result.isShowModally){
                showModalContent(contentRequest)
            }
            else{
                showContent(contentRequest)
            }
        }
    }
    else{
        // pre MoDO
        handleLegacyRenviTroResult(result)
    }

    /**
     * The current activity must be an AppCompatActivity, because the cast below throws otherwise.
     */
    private suspend fun handleLegacyRenviTroResult(result: RenviTroResult){

        // appUrl may be null and is passed on unchanged to the intent extra or to
        // restartModuleActivity.
        val appUrl = result.resultUrl.module

        (activityLifecycleMonitor.getActivity() as AppCompatActivity).run {
            if (result.isShowModally) {
                // pre MoDO
                val intent = Intent(this, ModuleActivity::class.java)
                intent.putExtra("url", appUrl)
                // Brings an existing ModuleActivity to the front instead of stacking a new
                // instance.
                intent.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                startActivityIfNeeded(intent, 0)
                // Only the modal branch clears the loading flag here.
                UrlNavigator.isLoading = false
            }
            else{
                UrlNavigator.restartModuleActivity(this, appUrl)
            }
        }
    }
}
