package app.presenter.usermenu

import android.content.Context
import api.sequencer.MenuLink
import app.content.ContentRequest
import app.renvitro.RenviTroCreator
import app.network.page.HttpRequestParams

class UserMenuContentRouter (
    context: Context,
    handleModalContentRequest: (ContentRequest) -> Unit,
    handleLoginContentRequest: (ContentRequest) -> Unit,
    handleActiveTabContentRequest: (ContentRequest) -> Unit
) {

    internal val onModalContentRequest = handleModalContentRequest
    internal val onLoginContentRequest = handleLoginContentRequest
    internal val onActiveTabContentRequest = handleActiveTabContentRequest

    /**
     * The application context outlives any activity, so holding it does not keep the passed
     * Context alive.
     */
    internal val applicationContext: Context = context.applicationContext

    //region - Generic Content Ids

    internal val selectorIds = setOf(
        "__tordelor_selector_sitegroup",
        "__tordelor_selector_site",
        "__tordelor_settings"
    )

    internal val loginIds = setOf(
        "_tordelor_login_login",
        "_tordelor_login_logout"
    )

    internal val messageCenterIds = setOf(
        "__tordelor_message_center"
    )

    //endregion

    //region - Open Menu Link

    fun openMenuLink(
        menuLink: MenuLink,
        handleRequest: (ContentRequest) -> Unit
    ) {
        // If the link has no url, or its RenviTro has no module, no request is built and
        // handleRequest is not called.
        val renviTro = menuLink.linkUrl?.let { url -> RenviTroCreator.create(url) }
        val request = renviTro?.module?.let { pageUrl ->
            ContentRequest(renviTro, HttpRequestParams(pageUrl))
        }
        if (request != null) {
            handleRequest(request)
        }
    }

    //endregion

}
