/*
 * Routes a clicked MenuLink by its id, sending it through the router's modal, login or active-tab
 * content callback, or showing a toast for an unknown id.
 */
package app.dependencies

import android.widget.Toast
import app.presenter.usermenu.UserMenuContentRouter
import api.sequencer.MenuLink

class MenuLinkClickReference(private val router: UserMenuContentRouter) : (MenuLink) -> Unit {
    override fun invoke(menuModel: MenuLink) {
        // The sets are checked in order, so an id found in both selectorIds and loginIds opens
        // modally.
        when (menuModel.id) {
            in router.selectorIds -> router.openMenuLink(menuModel, router.onModalContentRequest)
            in router.loginIds -> router.openMenuLink(menuModel, router.onLoginContentRequest)
            in router.messageCenterIds ->
                router.openMenuLink(menuModel, router.onActiveTabContentRequest)
            else -> {
                // For an unmatched id this only shows the link's title in a long toast and opens
                // nothing.
                Toast.makeText(
                    router.applicationContext,
                    "Clicked " + menuModel.title,
                    Toast.LENGTH_LONG
                ).show()
            }
        }
    }
}
