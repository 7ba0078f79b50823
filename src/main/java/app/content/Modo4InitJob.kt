/*
 * Combines non-null user menu responses with navigation menu responses and builds a toolbar menu
 * item from each pair. Each item is published on the main dispatcher through MenuEmitter. Clicking
 * the item launches a user-menu presentation in the presenter's scope, passing a footer only when
 * the navigation menu has no sections. run suspends for as long as the combined flow is collected.
 */
package app.content

import api.sequencer.NavigationMenuApiResponse
import api.sequencer.UserMenuApiResponse
import app.renvitro.RenviTroCreator
import app.navigation.ToolbarMenuItem
import app.navigation.ToolbarViewModel
import app.presenter.usermenu.UserMenuPresentCoroutine
import app.utils.isDarkTheme
import edu.ksom.webmobile.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Builds the toolbar user-menu item from MODO4 content and pushes it to the menu view-model.
 */
class Modo4InitJob(
    private val initializer: ContentInitializer,
    private val menuHandler: ToolbarViewModel,
) {
    suspend fun run() {
        val apiSequencer = initializer.apiSequencer
        // combine emits only after both flows have emitted at least once. Null user menus are
        // filtered out, while a null navigation menu passes through as p2.
        combine(apiSequencer.userMenu.filterNotNull(), apiSequencer.navigationMenu, UserMenuItemBuilder(initializer))
            .collect(MenuFlowCollector(menuHandler))
    }

    private class MenuFlowCollector(private val menuHandler: ToolbarViewModel) : FlowCollector<ToolbarMenuItem> {
        override suspend fun emit(value: ToolbarMenuItem) {
            // The menu view-model is written only on the Main dispatcher.
            withContext(Dispatchers.Main) {
                MenuEmitter(menuHandler, value)()
            }
        }
    }

    private class UserMenuItemBuilder(
        private val initializer: ContentInitializer,
    ) : suspend (UserMenuApiResponse, NavigationMenuApiResponse?) -> ToolbarMenuItem {
        override suspend fun invoke(p1: UserMenuApiResponse, p2: NavigationMenuApiResponse?): ToolbarMenuItem {
            val theme = initializer.apiSequencer.siteConfigState.value?.siteTheme?.topNavigationBarTheme
            // The dark icon is used only when the site config has a top navigation bar theme and
            // that theme is dark; a missing config gives the light icon.
            val userIcon = if (theme != null && theme.isDarkTheme()) R.drawable.menu_user_dark else R.drawable.menu_user
            val linkUrl = RenviTroCreator.create(p1.iconUrl)?.module
            // The label falls back to title when openLabel is null, and linkUrl is null when
            // RenviTroCreator.create returns null.
            return ToolbarMenuItem(
                p1.openLabel ?: p1.title,
                ToolbarMenuItem.PresentationType.ICON,
                ToolbarMenuItem.IconInfo(userIcon, linkUrl),
                UserMenuClickAction(p2, initializer, p1),
            )
        }

        private class UserMenuClickAction(
            private val content: NavigationMenuApiResponse?,
            private val initializer: ContentInitializer,
            private val response: UserMenuApiResponse,
        ) : () -> Unit {
            override fun invoke() {
                // Example: a non-null menu with empty menuSections and footer F yields F; a null
                // menu or one with sections yields null.
                val footer = content?.takeIf { it.menuSections.isEmpty() }?.menuFooter
                val userMenuPresenter = initializer.userMenuPresenter
                // invoke returns right away, because the presentation runs in the presenter's own
                // coroutine scope.
                userMenuPresenter.coroutineScope.launch { UserMenuPresentCoroutine(userMenuPresenter, footer, response).present() }
            }
        }
    }
}
