/*
 * Lazily builds and caches one content dialog fragment with its own request pipeline, then feeds
 * content requests into that pipeline. getContentDialogFragment returns the cached fragment or
 * calls createDialogFragment. That method builds a stack, handler and intake, shows or reuses the
 * tagged fragment, and suspends until the fragment's attach callback completes a deferred. The
 * fields dialogFragment and pendingDialog are the shared state, and both dismissal paths clear the
 * cache so the next request builds a new dialog.
 */
package app.content.modal

import androidx.appcompat.app.AppCompatActivity
import app.content.ContentRequest
import app.content.ContentRequestRunner
import app.content.error.ContentRequestErrorHandler
import app.content.pipeline.ContentRequestIntake
import app.content.pipeline.ContentRequestPipeline
import app.content.pipeline.ContentRequestPipelineCreator
import app.theme.SiteTheme
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import kotlinx.coroutines.plus

class ModalContentPresenter(
    coroutineScope: CoroutineScope,
    private val siteTheme: Flow<SiteTheme>,
    private val contentRequestErrorHandler: ContentRequestErrorHandler,
    private val getActivity: suspend () -> AppCompatActivity,
    private val contentRequestPipelineCreator: ContentRequestPipelineCreator,
    private val contentRequestRunner: ContentRequestRunner,
) {
    /**
     * show launches on this scope, so on that path request handling and the cached fields run on
     * the main thread.
     */
    private val scope = coroutineScope + Dispatchers.Main
    private var dialogFragment: ContentDialogFragment? = null
    /**
     * Set while a fragment is being created and cleared by the attach callback, so callers
     * arriving during the creation wait for the same fragment.
     */
    private var pendingDialog: CompletableDeferred<ContentDialogFragment>? = null

    suspend fun getContentDialogFragment(): ContentDialogFragment =
        dialogFragment ?: createDialogFragment().also { dialogFragment = it }

    private suspend fun createDialogFragment(): ContentDialogFragment {
        // A second caller during creation awaits the first caller's deferred instead of building
        // another stack and pipeline.
        pendingDialog.let {
            if (it != null) return it.await()
        }

        val deferred = CompletableDeferred<ContentDialogFragment>()
        // Published before the first suspension at getActivity, so concurrent callers already see
        // it.
        pendingDialog = deferred

        val activity = getActivity()

        val contentStack = contentRequestPipelineCreator.createContentStack()

        val handlerPair =
            contentRequestPipelineCreator.createModalContentRequestHandlerAndJavaScriptPostInterceptHelper(contentStack)

        val contentIntake = ContentRequestIntake(handlerPair.contentRequestHandler)
        // Wires the stack's POP updates back into this intake.
        contentRequestPipelineCreator.configContentStackAndContentIntake(contentStack, contentIntake)

        val contentPipeline = ContentRequestPipeline(
            contentIntake,
            contentStack,
            handlerPair.javaScriptPostInterceptHelper
        )

        val attachCallback: (ContentDialogFragment) -> Unit = { fragment ->
            // Clear pending dialog.
            pendingDialog = null

            deferred.complete(fragment)
        }

        val dismissCallback: () -> Unit = {
            dialogFragment = null
        }

        val runner = contentRequestRunner

        // Locks on ContentDialogFragment's companion object around the lookup and the show.
        synchronized(ContentDialogFragment) {
            val existingFragment =
                activity.supportFragmentManager.fragments.firstOrNull { it.tag == "content_dialog" } as? ContentDialogFragment

            val fragment = existingFragment ?: ContentDialogFragment()

            // A fragment that is already added keeps the dependencies it already holds and
            // completes the deferred at once.
            if (!fragment.isAdded) {
                fragment.siteTheme = siteTheme
                fragment.contentRequestErrorHandler = contentRequestErrorHandler
                fragment.contentRequestPipeline = contentPipeline
                fragment.attachCallback = { attachCallback(fragment) }
                fragment.dismissCallback = dismissCallback
                fragment.contentRequestRunner = runner

                fragment.show(activity.supportFragmentManager, "content_dialog")
            } else {
                attachCallback(fragment)
            }
        }

        // Suspends until attachCallback runs for the shown or reused fragment.
        return deferred.await()
    }

    fun dismissDialog() {
        dialogFragment?.dismiss()
        // Cleared here as well as in dismissCallback, so hasDialog turns false at once.
        dialogFragment = null
    }

    fun hasDialog() = dialogFragment != null

    fun show(contentRequest: ContentRequest) {
        // The caller gets no result, and the ContentRequestResult from the intake is dropped.
        scope.launch {
            getContentDialogFragment().apply {
                contentRequestPipeline.contentRequestIntake.handleContentRequest(contentRequest)
            }
        }
    }
}
