/*
 * Hosts the content screen. On the first creation for a content repository, it starts that
 * repository's start-up jobs in the repository's own scope. On every creation it binds the
 * notifications model to the layout, shows connectivity through a snackbar, routes hello states to
 * ContentUrlCollector and opens app links from the launching or later intents. Permission and
 * activity results are forwarded to LocationUpdates and the shared activity flow. Back presses are
 * ignored while the sync manager reports it is available.
 */
package welbemex.tordelor.content

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.asFlow
import androidx.lifecycle.lifecycleScope
import app.content.ConnectionObserver
import app.content.ConnectivityMessageViewModel
import app.content.ContentRequest
import app.content.ContentSnackbar
import app.dependencies.DependenciesHolder
import app.dependencies.EntryPointDependencies
import app.dialogs.LocationUpdates
import app.network.page.HttpRequestParams
import app.activity.ActivityResult
import app.content.ContentRefreshJob
import app.content.InitialSelectionJob
import app.content.InitializeContentJob
import app.content.InitializeCoroutine
import app.content.InitializeLocaleCoroutine
import app.content.Modo4InitJob
import app.content.Modo4InitObserver
import app.content.NavigationAuthDisableJob
import app.content.contentInitializerCoroutine
import app.diagnostics.EventSinkHolder
import app.renvitro.MutableRenviTro
import app.renvitro.RenviTroCreator
import com.google.android.material.snackbar.BaseTransientBottomBar
import edu.ksom.webmobile.R
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.distinctUntilChangedBy
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import welbemex.tordelor.application.TordelorApplication

class TordelorContentActivity : AppCompatActivity() {

    /**
     * Built on first use from the application object; the rest of the activity and
     * ContentUrlCollector reach every service through it.
     */
    val dependencies: EntryPointDependencies by lazy {
        DependenciesHolder.getDependencies(application as TordelorApplication)
    }

    /**
     * The connectivity model is the dependencies' dataStore; it feeds both the snackbar and the
     * observed connection LiveData.
     */
    private val viewModel: ConnectivityMessageViewModel by lazy {
        dependencies.dataStore
    }

    /**
     * Created on first use because it needs the content view. It stays until dismissed and is
     * anchored above the bottom navigation.
     */
    val snackbar by lazy {
        ContentSnackbar.make(
            findViewById<View>(android.R.id.content) as ViewGroup,
            BaseTransientBottomBar.LENGTH_INDEFINITE,
            viewModel
        ).apply { setAnchorView(R.id.bottom_navigation) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val contentRepository = dependencies.contentRepository
        // Wire the content flows only once per repository: the start-up jobs of app.content run in
        // the initializer's scope.
        val freshRepository = contentRepository.started.compareAndSet(false, true)
        if (freshRepository) {
            // These jobs run in the repository's scope, not lifecycleScope, so their lifetime
            // follows that scope rather than this activity instance.
            val scope = contentRepository.coroutineScope
            scope.launch { contentInitializerCoroutine(contentRepository, dependencies.toolbarViewModel) }
            scope.launch { InitializeContentJob(contentRepository)() }
            scope.launch { NavigationAuthDisableJob(contentRepository)() }
            scope.launch { InitialSelectionJob(contentRepository)() }
            // The bottom bar selects the active tab, also when the app switches it.
            scope.launch { contentRepository.multi.stateFlow.collect { InitializeCoroutine(it, contentRepository)() } }
            scope.launch { ContentRefreshJob(contentRepository)() }
            scope.launch { Modo4InitJob(contentRepository, dependencies.toolbarViewModel).run() }
            scope.launch {
                // Null login states are skipped. Each non-null one goes first to
                // Modo4InitObserver, then to the locale coroutine along with the current hello
                // state's home URL, which may be null.
                contentRepository.apiSequencer.loginState.filterNotNull().collect {
                    Modo4InitObserver(contentRepository).invoke(it)
                    // A diagnostics event (sent while logging is on).
                    InitializeLocaleCoroutine(contentRepository, EventSinkHolder.getSink())(it, contentRepository.apiSequencer.helloState.value?.homeUrl)
                }
            }
        }

        val toolbarViewModel = dependencies.notifications
        val binding = DataBindingUtil.setContentView<ViewDataBinding>(this, R.layout.screen_view_model)
        // 7 is the generated binding id of the layout's view model variable
        binding.setVariable(7, toolbarViewModel)
        // Without a lifecycle owner, LiveData bound in the layout would not update the views.
        binding.lifecycleOwner = this

        viewModel.connectedLiveData.observe(this, ConnectionObserver(this))

        // Every hello state emitted while this lifecycle scope is active is passed to one
        // ContentUrlCollector, which may switch the site.
        lifecycleScope.launch {
            dependencies.stateHolder.helloState.collect(
                ContentUrlCollector(dependencies.preferences, this@TordelorContentActivity)
            )
        }

        // Covers the launching intent, once: a recreated activity finds its page on the stack unless
        // the process (and with it the stack) is new. onNewIntent covers intents delivered to an
        // existing instance.
        if (savedInstanceState == null || freshRepository) handleAppLink(intent)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        handleAppLink(intent)
    }

    /**
     * Takes the address from the intent itself, falling back to its "url" extra. If either yields
     * a RenviTro, it is opened through the download manager and true is returned; otherwise,
     * including for a null intent, the result is false.
     */
    fun handleAppLink(intent: Intent?): Boolean {
        intent?.apply {
            val url: MutableRenviTro? = RenviTroCreator.createFromIntent(this)
                ?: extras?.getString("url")?.let {
                    RenviTroCreator.create(it)
                }

            url?.let { renviTro ->
                val downloadManager = dependencies.downloadManager
                val request = ContentRequest(
                    renviTro,
                    HttpRequestParams(renviTro.name ?: "")
                )
                // This is launched in the download manager's scope, so the method returns true
                // before the page has been opened.
                downloadManager.coroutineScope.launch { downloadManager.open(renviTro, request) }
                return true
            }
        }
        return false
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        LocationUpdates.onPermissionResult(requestCode, grantResults)
    }

    /**
     * While the sync manager reports it is available, back presses do nothing; otherwise the
     * default back handling runs.
     */
    override fun onBackPressed() {
        if (!dependencies.syncManager.isAvailable()) {
            super.onBackPressed()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // tryEmit hands the result to activityFlow without suspending this callback.
        dependencies.activityFlow.tryEmit(ActivityResult(requestCode, resultCode, data))
    }
}
