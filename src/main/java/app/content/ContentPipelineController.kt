/*
 * Coordinates the content request pipelines behind a tabbed content view. It turns the incoming
 * pipeline state into a hot StateFlow, folds active content changes into a map from requests to
 * coroutine scopes, and follows the web content of the selected tab. Coroutines started at
 * construction react to new states, refresh requests and active-pipeline changes.
 * handleContentRequest hands each request to ContentRequestRunner along with callbacks back into
 * this class, and routes failures to the error handler inside the request's own scope.
 */
package app.content

import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.asFlow
import androidx.lifecycle.liveData
import androidx.lifecycle.switchMap
import app.activity.ActivityLifecycleMonitor
import app.content.error.ContentRequestErrorHandler
import app.content.navigation2.TabbedContentViewModel
import app.content.navigation2.WebContentViewModel
import app.content.navigation2.WebViewViewModel
import app.content.navigation2.WebViewViewModel2
import app.content.pipeline.ContentRequestPipeline
import app.content.pipeline.RootContentRequestPipeline
import app.navigation.ToolbarViewModel
import edu.ksom.webmobile.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.scan
import kotlinx.coroutines.flow.shareIn
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.plus
import kotlinx.coroutines.withContext

class ContentPipelineController(
    coroutineScope: CoroutineScope,
    pipelineState: Flow<PipelineState>,
    internal val tabbedContentViewModel: TabbedContentViewModel,
    private val getToolbarViewModel: () -> ToolbarViewModel?,
    private val refreshRequests: Flow<Unit>,
    private val activityLifecycleMonitor: ActivityLifecycleMonitor,
    private val contentRequestRunner: ContentRequestRunner,
    private val contentRequestErrorHandler: ContentRequestErrorHandler
) : ContentCondition {

    /**
     * Adds the main dispatcher for the coroutines launched in init. Property initializers below
     * see the constructor parameter instead, so stateIn, shareIn and ContentScopeMapper use the
     * scope exactly as passed in.
     */
    private val coroutineScope = coroutineScope + Dispatchers.Main

    /**
     * Eager sharing gives a value at once. The placeholder state has no pipelines and index -1, so
     * every getOrNull lookup on it returns null until a real state arrives.
     */
    internal val pipelineState = pipelineState.stateIn(
        coroutineScope,
        SharingStarted.Eagerly,
        PipelineState(listOf<RootContentRequestPipeline>(), -1),
    )

    data class PipelineViewModel(val pipeline: RootContentRequestPipeline, val contentViewModel: WebViewViewModel)

    /**
     * scan starts from an empty map and builds each new map from the previous one. A replay of 1
     * lets getViewModelScope's first call see the latest map straight away.
     */
    private val pipelines: SharedFlow<Map<ContentRequest, CoroutineScope>> = activeContentChanges(pipelineState)
        .distinctUntilChanged()
        .scan(mapOf<ContentRequest, CoroutineScope>()) { prevMap, pipelines -> ContentScopeMapper(coroutineScope)(prevMap, pipelines) }
        .shareIn(coroutineScope, SharingStarted.Eagerly, 1)

    /**
     * For tabs that are not a WebViewViewModel, the empty liveData emits nothing, so this keeps
     * its last value, which is null until web content has been seen.
     */
    internal val currentWebContent: StateFlow<WebViewViewModel2?> = tabbedContentViewModel.tabs
        .switchMap { if (it is WebViewViewModel) it.selectedItem else liveData { } }
        .asFlow()
        .filterIsInstance<WebContentViewModel>()
        .map { it.webViewViewModel }
        .stateIn(coroutineScope, SharingStarted.Eagerly, null)

    init {
        // Loads the pipelines of each new tab state, and reloads the current page on a refresh.
        this.coroutineScope.launch { Multi2InitJob(this@ContentPipelineController).run() }
        this.coroutineScope.launch { refreshRequests.collect { WebContentReload(this@ContentPipelineController)() } }
        // The shown tab follows the active pipeline.
        this.coroutineScope.launch {
            // distinctUntilChanged means SelectedTabUpdate runs only when the selected value
            // actually changes, not on every new state.
            this@ContentPipelineController.pipelineState.map(TitleSelector).distinctUntilChanged()
                .collect { SelectedTabUpdate(this@ContentPipelineController)(it) }
        }
    }

    /**
     * Runs the pipelines of [state] until the next state replaces them.
     */
    internal suspend fun updatePipelines(state: PipelineState) = kotlinx.coroutines.coroutineScope {
        // The enclosing coroutineScope suspends until all child work of the update has finished,
        // and cancelling the caller cancels that work too.
        with(PipelineUpdateCoroutine(state, this@ContentPipelineController)) { invoke() }
    }

    override fun isAvailable(): Boolean {
        // Returns true only when an activity is present and its container has children. Those
        // children are removed and the container is hidden as a side effect.
        return getFullScreenViewContainer()?.takeIf { container -> container.childCount > 0 } ?.let { container ->
            container.removeAllViews()
            container.visibility = View.GONE
            true
        } ?: false
    }


    private fun getFullScreenViewContainer(): ViewGroup? {
        return activityLifecycleMonitor.currentActivity?.findViewById<ViewGroup>(R.id.screen_view_model_custom_view)
    }

    // Requests with an exact scope filter only use their own scope; others may fall back to the referring request's scope.
    private suspend fun getViewModelScope(contentRequest: ContentRequest): CoroutineScope {
        // Suspends until a map holds a usable key. For example, request R referred by P with map
        // {P: s}: if R is not Origin the result is s; if R is Origin the call waits until R itself
        // appears.
        return requireNotNull(pipelines.first {
            if (contentRequest.contentStackManipulation is ScopeFilter.Origin) {
                it.containsKey(contentRequest)
            } else {
                it.containsKey(contentRequest) || it.containsKey(contentRequest.referringContentRequest)
            }
        }.let {
            if (contentRequest.contentStackManipulation is ScopeFilter.Origin) {
                it[contentRequest]
            } else {
                it[contentRequest] ?: it[contentRequest.referringContentRequest]
            }
        })
    }

    suspend fun handleContentRequest(contentRequest: ContentRequest, contentModel: PipelineViewModel) {
        // The pipeline is passed to the runner as the request's scope.
        val scope = contentModel.pipeline
        val viewModel = contentModel.contentViewModel
        try {
            contentRequestRunner.runContentRequest(
                contentRequest,
                viewModel,
                scope,
                ::getViewModelScope,
                ::isActivePipeline,
                ::getFullScreenViewContainer,
                ::updateToolbar
            )
        } catch (throwable: Throwable) {
            // This lookup may suspend until a scope for the request appears in the map, so error
            // handling waits for it.
            val viewModelScope = getViewModelScope(contentRequest)
            viewModelScope.launch {
                contentRequestErrorHandler.handleError(throwable)
            }
        }
    }

    private fun isActivePipeline(pipeline: ContentRequestPipeline) = pipelineState.value.let {
        // An index of -1 or out of range yields null, so no pipeline counts as active then.
        val localScope = it.pipelines.getOrNull(it.activePipelineIndex)
        pipeline == localScope
    }

    private suspend fun updateToolbar(title: String?) {
        val callbackToolbarViewModel = getToolbarViewModel()
        if (callbackToolbarViewModel == null)
            return

        // The title is set even when there is no active pipeline. The stack update below is
        // skipped in that case.
        callbackToolbarViewModel.title.value = title

        val contentStack = pipelineState.value.let {
            it.pipelines.getOrNull(it.activePipelineIndex)
        }?.contentStack ?: return

        withContext(Dispatchers.Main) {
            app.content.ToolbarUpdateCoroutine(callbackToolbarViewModel, contentStack)()
        }
    }
}
