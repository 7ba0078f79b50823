/*
 * Handles login content requests by handing them to a base composite that holds four login
 * handlers in a fixed order: app package scheme, cached token, internal login and external login.
 * The handlers and the composite are built on first use from the constructor arguments, which are
 * held only by the lazy block. canHandle first requires an editable renviTro and only then asks
 * the composite. handle forwards straight to the composite.
 */
package app.core.content.requesthandler.renvitro.login

import android.content.Context
import app.content.ContentRequest
import app.content.pipeline.ContentRequestResult
import g.a.i.requesthandler.CompositeContentRequestHandler as BaseCompositeContentRequestHandler
import g.a.i.requesthandler.ContentRequestHandler
import app.login.BiometricAuthenticationChallengeUi
import app.renvitro.login.AppPackageSchemeLoginRenviTroContentRequestHandler
import app.renvitro.login.CachedTokenLoginRenviTroContentRequestHandler
import app.renvitro.login.ExternalLoginContentPresenter
import app.renvitro.login.ExternalLoginRenviTroContentRequestHandler
import app.renvitro.login.InternalLoginRenviTroContentRequestHandler
import app.login.params.LoginParamsHandler
import kotlinx.coroutines.CoroutineScope

/**
 * A tweaked version of [BaseCompositeContentRequestHandler] for the login handlers.
 */
class CompositeContentRequestHandler(
    context: Context,
    coroutineScope: CoroutineScope,
    createWebContentHttpUrlSchemeContentRequestHandler: () -> ContentRequestHandler,
    loginParamsHandler: LoginParamsHandler,
    externalLoginContentPresenter: ExternalLoginContentPresenter,
    createBiometricAuthenticationChallengeUi: suspend (String, (String) -> Unit, (String) -> Unit) -> BiometricAuthenticationChallengeUi,
) : ContentRequestHandler {

    /**
     * The lazy block builds nothing until the first canHandle or handle call. Kotlin's default
     * lazy is synchronized, so the list is built only once even when several threads call at the
     * same time.
     */
    private val handlerLazy = lazy {
        // The base composite receives the handlers in this list order, so moving an entry changes
        // which handler it sees first.
        BaseCompositeContentRequestHandler(
            listOf(
                AppPackageSchemeLoginRenviTroContentRequestHandler(loginParamsHandler),
                CachedTokenLoginRenviTroContentRequestHandler(
                    context,
                    coroutineScope,
                    loginParamsHandler,
                    createBiometricAuthenticationChallengeUi,
                ),
                InternalLoginRenviTroContentRequestHandler(
                    createWebContentHttpUrlSchemeContentRequestHandler,
                ),
                ExternalLoginRenviTroContentRequestHandler(externalLoginContentPresenter),
            ),
        )
    }

    /**
     * Because && short-circuits, a request with a non-editable renviTro returns false without
     * touching handlerLazy, so the login handlers are not built for it.
     */
    override fun canHandle(contentRequest: ContentRequest): Boolean {
        // Requests whose renviTro is not editable are refused before any login handler is consulted.
        return contentRequest.renviTro.isEditable && handlerLazy.value.canHandle(contentRequest)
    }

    /**
     * handle does not check isEditable again; it depends on callers having already asked
     * canHandle.
     */
    override fun handle(contentRequest: ContentRequest): ContentRequestResult {
        return handlerLazy.value.handle(contentRequest)
    }
}
