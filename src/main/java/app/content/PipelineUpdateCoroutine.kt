/*
 * Wraps each pipeline of the shared state in a view model, publishes them as menu sections and
 * selects the active tab, while a child coroutine feeds every pipeline's requests to the
 * controller. Each pipeline's first request is taken once and handled in its own async job, and
 * the first pipeline's job finishes before any later pipeline is read. Later requests are
 * collected with collectLatest, so a new request cancels handling of the previous one. The
 * collectors run as children of the receiver scope.
 */
package app.content

import app.content.ContentPipelineController.PipelineViewModel
import app.content.navigation2.WebViewViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.dropWhile
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

internal class PipelineUpdateCoroutine(
    private val state: PipelineState,
    private val controller: ContentPipelineController,
) {

    suspend operator fun CoroutineScope.invoke() {
        val pipelines = state.pipelines.map { PipelineViewModel(it, WebViewViewModel()) }
        launch {
            updatePipelines(pipelines)
        }
        controller.tabbedContentViewModel.run {
            menuSections.value = pipelines.map(PipelineViewModel::contentViewModel)
            selectedTabIndex.value = 0
            selectedTabIndex.value = state.activePipelineIndex
        }
    }

    private suspend fun CoroutineScope.updatePipelines(pipelines: List<PipelineViewModel>) {
        // first() suspends until that pipeline emits, so pipelines are read in list order.
        val firstLoads = pipelines.mapIndexed { index, viewModel ->
            val firstRequest = viewModel.pipeline.contentRequestIntake.sharedRequests
                .first()
            val firstLoad = async {
                controller.handleContentRequest(firstRequest, viewModel)
            }
            // The first pipeline's initial request is handled before the others are started
            if (index == 0) {
                firstLoad.await()
            }
            firstRequest to firstLoad
        }
        pipelines.forEachIndexed { index, viewModel ->
            val firstRequest = firstLoads[index].first
            launch {
                // dropWhile skips every leading request equal to the first one, not just a single
                // copy.
                viewModel.pipeline.contentRequestIntake.sharedRequests
                    // Skip the request already handled by the first load
                    .dropWhile { it == firstRequest }
                    .collectLatest { request ->
                        controller.handleContentRequest(request, viewModel)
                    }
            }
        }
        // Waits for every first load, so this function does not return until each pipeline's
        // initial request is handled.
        firstLoads.map { it.second }.awaitAll()
    }
}
