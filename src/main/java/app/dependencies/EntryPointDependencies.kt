/*
 * Declares the app-wide dependency container: a shared flow of activity results, a set of service
 * and view-model properties, and two hooks, onAppStart and clearSession. Property names are used
 * as they stand, whatever their types.
 */
package app.dependencies

import app.activity.ActivityLifecycleMonitor
import app.activity.ActivityResult
import app.network.page.LaunchUrlStore
import api.sequencer.ApiSequencer
import app.content.AppLinkHandler
import app.content.ConnectivityMessageViewModel
import app.content.ContentCondition
import app.content.ContentInitializer
import app.content.InteropChecker
import app.diagnostics.DeviceMetadataRepository
import app.login.params.LoginParamsHandler
import app.navigation.model.LayoutViewModel
import app.navigation.ToolbarViewModel
import app.nav2.PluginResultService
import kotlinx.coroutines.flow.MutableStateFlow

interface EntryPointDependencies {
    /**
     * It is mutable and exposed, so any holder can both publish and observe the latest
     * ActivityResult. Its nullable type allows it to hold no result.
     */
    val activityFlow: MutableStateFlow<ActivityResult?>
    val networkClient: LaunchUrlStore
    val preferences: InteropChecker
    val analytics: DeviceMetadataRepository
    val dataStore: ConnectivityMessageViewModel
    val locationProvider: PluginResultService
    val stateHolder: ApiSequencer
    val syncManager: ContentCondition
    val downloadManager: AppLinkHandler
    val notifications: LayoutViewModel
    val toolbarViewModel: ToolbarViewModel
    val appLock: LoginParamsHandler
    val contentRepository: ContentInitializer
    val activityProvider: ActivityLifecycleMonitor
    fun onAppStart()
    fun clearSession()
}
