/*
 * Returns the app to a logged-out state. It clears stored preferences and session data, resets the
 * site location to the launch URL, and marks the user as logged out in the shared state holder.
 */
package app.dependencies

import androidx.core.content.edit
import app.network.page.LocationSwitch
import app.preferences.AppPreferences
import app.site.SiteConfig
import welbemex.tordelor.application.TordelorApplication

internal class LogoutAction(private val dependencies: EntryPointDependenciesImpl) : () -> Unit {
    override fun invoke() {
        AppPreferences.clear()
        SiteConfig.setBaseUrl(TordelorApplication.tordelorUrl)
        dependencies.legacyPageState.clearSession(null)
        val siteSwitch = dependencies.siteSwitch
        // Both stored URL keys are cleared before the switch below resolves the launch URL.
        siteSwitch.preferences.edit { putString("TordelorURL", null) }
        siteSwitch.preferences.edit { putString("launch_url", null) }
        // resolveLaunchUrl runs twice here, once for each LocationSwitch argument.
        siteSwitch.switchFlow.tryEmit(LocationSwitch(siteSwitch.resolveLaunchUrl(), siteSwitch.resolveLaunchUrl()))
        val stateHolder = dependencies.stateHolder
        stateHolder.user.value = null
        stateHolder.isLoggedOut.value = true
    }
}
