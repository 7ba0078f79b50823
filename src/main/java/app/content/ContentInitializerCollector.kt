/*
 * Reacts to each hello response by switching the screen's view models, storing the response's URLs
 * in app preferences and site config, and then applying the configuration through the initializer.
 * A null response shows the splash page and stops there. When authentication is required but not
 * yet done, a login tab is configured first. In that case the configuration is applied only after
 * a LOGIN response arrives on the sequencer's login flow.
 */
package app.content

import api.sequencer.HelloApiResponse
import api.sequencer.LoginApiResponse
import app.content.navigation2.SplashViewModel
import app.navigation.ToolbarViewModel
import app.renvitro.RenviTroCreator
import app.renvitro.RenviTroImpl
import app.site.SiteConfig
import app.preferences.AppPreferences
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class ContentInitializerCollector(
    private val initializer: ContentInitializer,
    private val request: ToolbarViewModel
) : FlowCollector<HelloApiResponse?> {
    /**
     * All view-model writes are wrapped in withContext(Dispatchers.Main), so they happen on the
     * main thread whatever dispatcher emits.
     */
    override suspend fun emit(value: HelloApiResponse?) {
        if(value == null) {
            withContext(Dispatchers.Main) {
                initializer.screenViewModel.contentPages.value = SplashViewModel()
            }
            // Returning early means a null response sets no URLs and applies no configuration.
            return
        }

        withContext(Dispatchers.Main) {
            initializer.screenViewModel.contentPages.value = initializer.tabbedContentViewModel
            initializer.screenViewModel.screenState.value = request
            initializer.screenViewModel.screenBar.value = initializer.bottomNavigationViewModel
            initializer.screenViewModel.menu.value = initializer.navigationMenuViewModel
        }

        // These calls run for every non-null response, before the authentication check below.
        AppPreferences.updateAppUrl(value.appUrl)
        SiteConfig.setBaseUrl(value.baseUrl)
        SiteConfig.setHomeUrl(value.homeUrl)

        val authentication = value.authentication
        // All three conditions must hold to take the login path; a null authentication block,
        // isRequired false, or an already authenticated user all go to the else branch.
        if (authentication != null && authentication.isRequired && !authentication.isAuthenticated) {
            // Because launch returns at once, emit finishes without waiting for the login.
            initializer.coroutineScope.launch {
                initializer.configureTabs(buildTabs(value))

                // filterNotNull().first() suspends until the first non-null login response, then
                // stops collecting; a LOGOUT response leaves the configuration unapplied.
                val loginResponse = initializer.apiSequencer.login.filterNotNull().first()

                if (loginResponse.actionType == LoginApiResponse.ActionType.LOGIN) {
                    initializer.applyConfiguration(value)
                }
            }
        } else {
            initializer.applyConfiguration(value)
        }
    }


    /**
     * Yields at most one tab, built from the auth URL, and an empty list when there is no authUrl.
     * It throws if RenviTroCreator lacks an app or base URL, or lacks an application id while an
     * auth URL exists.
     */
    private fun buildTabs(value: HelloApiResponse): MutableList<ContentTabConfiguration> {
        val tabs = mutableListOf<ContentTabConfiguration>()

        if(RenviTroCreator.getAppUrl == null || RenviTroCreator.getBaseUrl == null) {
            throw Exception("RenviTroCreator.init() must be called before calling create()")
        }

        val loginUrl = value.authentication?.authUrl?.let {authUrl ->
            RenviTroImpl(
                authUrl,
                RenviTroCreator.getAppUrl!!,
                RenviTroCreator.getBaseUrl!!,
                RenviTroCreator.getApplicationId
                    ?: throw UninitializedPropertyAccessException("lateinit property getApplicationId has not been initialized")
            )
        }

        loginUrl?.let {
            tabs.add(ContentTabConfiguration(
                id = "",
                title = "",
                rootUrl = it,
                tabName = ""
            ))
        }

        return tabs
    }
}
