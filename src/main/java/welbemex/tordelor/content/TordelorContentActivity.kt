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
import app.core.state.StateMediator
import app.core.tracking.TrackerProvider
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
     * Resolved on first use, so the application cast only runs once the activity is attached.
     */
    val dependencies: EntryPointDependencies by lazy {
        DependenciesHolder.getDependencies(application as TordelorApplication)
    }

    private val viewModel: ConnectivityMessageViewModel by lazy {
        dependencies.dataStore
    }

    val snackbar by lazy {
        ContentSnackbar.create(
            findViewById<View>(android.R.id.content) as ViewGroup,
            BaseTransientBottomBar.LENGTH_INDEFINITE,
            viewModel
        ).apply { setAnchorView(R.id.bottom_navigation) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val contentRepository = dependencies.contentRepository
        // Wire the content flows only once per repository
        if (contentRepository.started.compareAndSet(false, true)) {
            val pipeline = contentRepository.pipeline
            pipeline.requests.launchIn(pipeline.scope)
            pipeline.scope.launch { pipeline.restore() }
            // Only a change of page reaches show, not every state emission.
            pipeline.state
                .map { it.page }
                .distinctUntilChanged()
                .onEach { pipeline.show(it) }
                .launchIn(pipeline.scope)
            pipeline.reloads
                .onEach { pipeline.reload() }
                .launchIn(pipeline.scope)
            pipeline.events.launchIn(pipeline.scope)
            pipeline.source.data.asFlow()
                .distinctUntilChanged()
                .onEach { pipeline.update(it) }
                .launchIn(pipeline.scope)

            contentRepository.scope.launch { contentRepository.refresh() }
            contentRepository.helloRepository.helloData
                .filterNotNull()
                .onEach { contentRepository.onHelloData(it) }
                .launchIn(contentRepository.scope)
            val tracker = TrackerProvider.getTracker()
            // Emits once both flows have a value, then on every change of either, so each new page
            // URL is tracked with the latest hello data.
            combine(
                contentRepository.helloRepository.helloData.filterNotNull(),
                contentRepository.pageUrls
            ) { hello, url -> contentRepository.track(tracker, hello, url) }
                .launchIn(contentRepository.scope)
            contentRepository.scope.launch { contentRepository.observeSession() }

            val helloRepository = contentRepository.helloRepository
            val tabs = helloRepository.settings.map { it.tabs }
            val navigation = helloRepository.helloResponse.map { it.navigation }
            val menu = combine(navigation, tabs) { items, tabItems -> items to tabItems }
            val status = contentRepository.connectivity.status.asFlow()
            val layout = combine(status, menu) { connection, menuState -> connection to menuState }
            val navigationUrls = contentRepository.navigationEvents.map { it.url }
            val theme = contentRepository.themeHolder.theme
            val stateMediator = StateMediator(navigationUrls, theme, layout)
            // Marked active before render starts collecting from it.
            stateMediator.active.update(true)
            contentRepository.scope.launch { contentRepository.render(stateMediator) }
            contentRepository.scope.launch { contentRepository.observeLocation() }
            contentRepository.scope.launch { contentRepository.observeNotifications() }
            // Two separate collectors on one state: onSelected fires only when the selected tab
            // changes, and onTabBarChanged only when visibility flips.
            contentRepository.tabBar.state
                .distinctUntilChangedBy { it.selectedTab }
                .onEach { it.onSelected() }
                .launchIn(contentRepository.scope)
            contentRepository.tabBar.state
                .distinctUntilChangedBy { it.isVisible }
                .onEach { contentRepository.onTabBarChanged(it) }
                .launchIn(contentRepository.scope)
            contentRepository.scope.launch { contentRepository.observe(stateMediator) }
        }

        val toolbarViewModel = dependencies.toolbarViewModel
        val binding = DataBindingUtil.setContentView<ViewDataBinding>(this, R.layout.screen_view_model)
        // 7 is the generated binding id of the layout's view model variable
        binding.setVariable(7, toolbarViewModel)
        // Without a lifecycle owner, LiveData bound in the layout would not update the views.
        binding.lifecycleOwner = this

        viewModel.message.observe(this, ConnectionObserver(this))

        // Unlike the flows above, this collection is cancelled when the activity is destroyed.
        lifecycleScope.launch {
            dependencies.stateHolder.helloState.collect(
                ContentUrlCollector(dependencies.preferences, this@TordelorContentActivity)
            )
        }

        // Covers the launching intent; onNewIntent covers intents delivered to an existing
        // instance.
        handleAppLink(intent)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        handleAppLink(intent)
    }

    /**
     * A URL built from the intent wins over the "url" extra. Returns true only when a URL was
     * found; the open itself runs later in the download manager's scope.
     */
    fun handleAppLink(intent: Intent?): Boolean {
        intent?.apply {
            val url: MutableRenviTro? = RenviTroCreator.createFromIntent(this)
                ?: extras?.getString("url")?.let {
                    RenviTroCreator.parse(it)
                }

            url?.let { renviTro ->
                val downloadManager = dependencies.downloadManager
                val request = ContentRequest(
                    renviTro,
                    HttpRequestParams(renviTro.name ?: "")
                )
                downloadManager.scope.launch { downloadManager.open(renviTro, request) }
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

    override fun onBackPressed() {
        // The app lock gets the back press first; default handling only runs when it does not
        // consume it.
        if (!dependencies.appLock.handleBack()) {
            super.onBackPressed()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // tryEmit does not suspend and its result is ignored, so a result that cannot be emitted
        // at once is not retried.
        dependencies.siteFlow.tryEmit(ActivityResult(requestCode, resultCode, data))
    }
}
