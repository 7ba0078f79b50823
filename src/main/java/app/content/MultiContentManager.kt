package app.content

import app.network.page.HttpRequestParams
import app.content.pipeline.ContentRequestPipelineCreator
import app.content.pipeline.RootContentRequestPipeline
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import java.util.UUID

/**
 * Keeps track of the request pipeline of each tab and of which tab is currently selected.
 */
class MultiContentManager(
    scope: CoroutineScope,
    val contentRequestPipelineCreator: ContentRequestPipelineCreator,
    val pipelineCapacity: Int = 5
) : ContentCondition {
    /**
     * Keeps the given context but dispatches every launch below on Dispatchers.Main.
     */
    val coroutineScope = CoroutineScope(scope.coroutineContext + Dispatchers.Main)

    /**
     * Emitters suspend until the eager stateIn collector receives each value.
     */
    internal val contentRequests = MutableSharedFlow<PipelineState>()
    val requestFlow = contentRequests.asSharedFlow()
    /**
     * Starts with no pipelines and index -1, so every getOrNull lookup returns null until the
     * first emission.
     */
    val stateFlow = contentRequests.stateIn(
        scope = scope,
        started = SharingStarted.Eagerly,
        initialValue = PipelineState(emptyList(), -1, null)
    )

    /**
     * Returns true if the stack of the active tab is available.  Otherwise, when a tab other than
     * the first one is active, the first tab is selected, its root content is loaded and true is
     * returned; false is returned when the first tab is already active.
     */
    override fun isAvailable(): Boolean {
        // Destructuring takes only the pipelines and the active index.
        val (requestStacks, activeIndex) = stateFlow.value

        val activeRequestStack = requestStacks.getOrNull(activeIndex)?.contentStack
        if (activeRequestStack?.isAvailable() == true) {
            return true
        } else if (activeIndex == 0 ) {
            return false
        } else {
            // The switch is launched, not awaited, so stateFlow still holds the old index when
            // this returns.
            launchTabUpdate(0)
            val rootRequestStack = requestStacks.getOrNull(0)
            rootRequestStack?.let { loadTabContent(it, false) }

            return true
        }
    }

    /**
     * Send an [ContentRequest] to the content manager, indicating the tab that should
     * load the request.
     */
    fun addContentRequest(
        stackIndex: Int,
        contentRequest: ContentRequest
    ) {
        coroutineScope.launch {
            // Suspends until pipelines exist; an out-of-range index drops the request without
            // notice.
            val currentState = stateFlow.first { it.pipelines.isNotEmpty() }
            val relevantStack = currentState.pipelines.getOrNull(stackIndex) ?: return@launch

            // Wait until the stack holds at least one request before adding to it
            relevantStack.contentStack.stackSize.first { it > 0 }

            val handleActionWith = { it : ContentRequest ->
                relevantStack.contentRequestIntake.handleContentRequest(it)
            }

            // A custom filter refers the request to the last matching request in the stack
            val filterMatcher = (contentRequest.contentStackManipulation as? ScopeFilter.Matching)?.matcher

            if (filterMatcher != null) {
                // Takes the most recent matching request; with no match the request goes in
                // unchanged.
                val updatedRequest = relevantStack.contentStack.stackContents.value.lastOrNull {
                    filterMatcher.invoke(contentRequest, it)
                }?.let {
                    contentRequest.copy(referringContentRequest = it)
                } ?: contentRequest
                handleActionWith.invoke(updatedRequest)
            } else {
                handleActionWith.invoke(contentRequest)
            }
        }
    }

    /**
     * Convenience function for adding a request to the stack of the tab currently selected.
     */
    fun addRequestToActiveTab(contentRequest: ContentRequest) {
        // The index is read now, so a tab switch before the launched coroutine runs still targets
        // this tab.
        val currentState = stateFlow.value
        addContentRequest(currentState.activePipelineIndex, contentRequest)
    }

    /**
     * Loads the root content of a tab into its stack, unless the stack holds exactly one request
     * and [force] is false.
     */
    fun loadTabContent(
        pipeline: RootContentRequestPipeline,
        force: Boolean
    ) {
        // A stack of exactly one request is taken to already show its root content.
        if (pipeline.contentStack.stackSize.value == 1 && force.not()) {
            return
        }

        // Without a module in the root URL nothing is loaded.
        val rootModuleId = pipeline.rootRenviTro.module ?: return

        val contentRequest = ContentRequest(
            renviTro = pipeline.rootRenviTro,
            requestParams = HttpRequestParams(rootModuleId),
            contentStackManipulation = ScopeFilter.All
        )

        pipeline.contentRequestIntake.handleContentRequest(contentRequest)
    }

    /**
     * The state flow drops values equal to the current one; a fresh random hash makes this state
     * differ.
     */
    suspend fun renewRequestId() {
        contentRequests.emit(
            stateFlow.value.copy(loginStateHash = UUID.randomUUID().toString())
        )
    }

    /**
     * Makes [selectedIndex] the active tab.  If it already is the active tab and [load] is true,
     * the root content of that tab is loaded.
     */
    suspend fun setActiveIndex(selectedIndex: Int, load: Boolean, force: Boolean) {
        val state = stateFlow.value
        val activeIndex = state.activePipelineIndex

        // Nothing happens while the active index has no pipeline, as in the initial -1 state.
        state.pipelines.getOrNull(activeIndex)?.let {
            // Switching only emits the new index; content is loaded only when the tab is already
            // active.
            if (selectedIndex != activeIndex) {
                contentRequests.emit(
                    state.copy(activePipelineIndex = selectedIndex)
                )
            } else if (load) {
                loadTabContent(it, force)
            }
        }
    }

    /**
     * Shows these tab pipelines, [activeIndex] first, and submits each tab's root request.
     */
    suspend fun loadTabs(pipelines: List<RootContentRequestPipeline>, activeIndex: Int) {
        ConfigUpdateJob(this, pipelines, activeIndex)()
        PipelineState(pipelines, activeIndex).ContentTabLoader()
    }

    fun updateActiveIndex(index: Int) = launchTabUpdate(index)

    /**
     * Launches a tab change from non-suspending code.
     */
    private fun launchTabUpdate(selectedIndex: Int, load: Boolean = false) {
        coroutineScope.launch {
            // The same flag is passed as both load and force.
            setActiveIndex(selectedIndex, load, load)
        }
    }

    /**
     * Reloads the root content of every tab except the active one.
     */
    fun refreshAllButActiveTab() {
        coroutineScope.launch {
            stateFlow.value.pipelines.forEachIndexed { index, requestStack ->
                if (index != stateFlow.value.activePipelineIndex) {
                    loadTabContent(requestStack, true)
                }
            }
        }
    }

    /**
     * Switches to the first tab and reloads the root content of the other tabs.
     */
    fun refreshAllToRootContent() {
        coroutineScope.launch {
            // Loads tab 0 only if it was already active; otherwise this only switches to it.
            setActiveIndex(0, true, true)
            stateFlow.value.pipelines.forEachIndexed { index, requestStack ->
                if (index != stateFlow.value.activePipelineIndex) {
                    loadTabContent(requestStack, true)
                }
            }
        }
    }
}
