/*
 * Hosts a full-screen modal that runs each content request from a pipeline against a web view
 * model and closes itself when nothing is left to show. The four lateinit dependencies must be
 * assigned before onCreateView, which reads them. onCreateView binds a screen model holding the
 * toolbar model and the web content model, then collects requests on the view lifecycle scope. The
 * runner's setActivePage callback sets the toolbar title and action. Attach and dismiss callbacks
 * let outside code follow the dialog's lifecycle.
 */
package app.content.modal

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.asLiveData
import androidx.lifecycle.lifecycleScope
import app.content.ContentRequestRunner
import app.content.error.ContentRequestErrorHandler
import app.content.navigation2.ScreenViewModel
import app.content.navigation2.WebViewViewModel
import app.content.pipeline.ContentRequestPipeline
import app.navigation.MenuAction
import app.navigation.NoAction
import app.navigation.PrimaryAction
import app.navigation.SecondaryAction
import app.navigation.ToolbarViewModel
import app.theme.SiteTheme
import app.utils.inflateBoundView
import edu.ksom.webmobile.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.launch

class ContentDialogFragment : DialogFragment() {
    companion object {}

    lateinit var contentRequestPipeline: ContentRequestPipeline

    lateinit var siteTheme: Flow<SiteTheme>

    lateinit var contentRequestErrorHandler: ContentRequestErrorHandler

    lateinit var contentRequestRunner: ContentRequestRunner

    private val toolbarModel: ScreenViewModel = ScreenViewModel()
    private val contentModel: WebViewViewModel = WebViewViewModel()

    /**
     * Built on first use in onCreateView, so siteTheme is read only after it has been assigned;
     * the toolbar starts out busy.
     */
    private val toolbarModelLazy = lazy {
        ToolbarViewModel(MappedFlow(siteTheme).filterNotNull(), flowOf<MenuAction>(NoAction).asLiveData(), emptyFlow()).apply {
            busy.set(true)
        }
    }

    val viewLifecycleScope: CoroutineScope
        get() = viewLifecycleOwner.lifecycleScope

    var attachCallback: (() -> Unit)? = null

    var dismissCallback: (() -> Unit)? = null

    /**
     * Every dismissal goes through dismissAllowingStateLoss, so it can still run after the host
     * has saved its state.
     */
    override fun dismiss() {
        dismissAllowingStateLoss()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Runs once the fragment is attached, so the callback sees it bound to the given context.
        attachCallback?.invoke()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.modal_content_dialog)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        toolbarModel.screenState.value = toolbarModelLazy.value
        toolbarModel.contentPages.value = contentModel
        val view: View = inflateBoundView(inflater.context, toolbarModel.layoutId,
            toolbarModel, container, viewLifecycleOwner
        )
        viewLifecycleScope.launch {
            // collectLatest cancels a run still in progress when a newer request arrives, so only
            // the latest request drives the content.
            contentRequestPipeline.contentRequestIntake.sharedRequests.collectLatest { request ->
                try {
                    val result = contentRequestRunner.runContentRequest(
                        request,
                        contentModel,
                        contentRequestPipeline,
                        submitRequest = { viewLifecycleScope },
                        isActivePipeline = { it == contentRequestPipeline },
                        fullScreenContainer = { view.findViewById(R.id.screen_view_model_custom_view) },
                        setActivePage = {
                        val renviTroData = contentRequestPipeline.contentStack.getCurrentUpdate()?.currentContentRequest?.renviTro
                        val isNativeBrowserAction = renviTroData?.getStringValue("_renvitro_nativebrowser") == "internal"
                        toolbarModelLazy.value.let { toolbarModel ->
                            toolbarModel.title.value = it
                            // If the current request's data sets the native-browser key to
                            // internal, the primary action closes the dialog. Otherwise a stack
                            // deeper than one page gets a secondary action that checks the stack,
                            // and a single page gets no action.
                            toolbarModel.currentAction.value = when {
                                isNativeBrowserAction -> PrimaryAction {
                                    dismissAllowingStateLoss()
                                }
                                contentRequestPipeline.contentStack.stackSize.value > 1 -> SecondaryAction { contentRequestPipeline.contentStack.isAvailable() }
                                else -> NoAction
                            }
                        }
                    }
                    )

                    // A false result with no page selected leaves nothing to show, so the dialog
                    // closes. A false result over an existing page keeps it open.
                    if (!result && (toolbarModel.contentPages.value as? WebViewViewModel)?.selectedItem?.value == null) {
                        dismissAllowingStateLoss()
                    }
                } catch (t: Throwable) {
                    // The handler runs in its own coroutine, so a newer request restarting
                    // collectLatest does not cancel it. Its callback closes the dialog only once
                    // the content stack is empty.
                    viewLifecycleScope.launch {
                        contentRequestErrorHandler.handleError(t) {
                            if (contentRequestPipeline.contentStack.stackSize.value == 0) {
                                dismissAllowingStateLoss()
                            }
                        }
                    }
                }
            }
        }
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Notifies outside code after every dismissal, whether started by dismiss or by the
        // request handlers above.
        dismissCallback?.invoke()
    }
}
