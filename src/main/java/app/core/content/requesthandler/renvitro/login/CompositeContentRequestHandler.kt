package app.core.content.requesthandler.renvitro.login

import android.content.Context
import app.content.ContentRequest
import app.content.pipeline.ContentRequestResult
import app.core.content.requesthandler.BaseCompositeContentRequestHandler
import g.a.i.requesthandler.ContentRequestHandler
import app.login.BiometricChallengeUi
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
    createBiometricAuthenticationChallengeUi: suspend (String, (String) -> Unit, (String) -> Unit) -> BiometricChallengeUi,
) : ContentRequestHandler {

    /**
     * The four handlers are built only on the first call that gets past the isEditable check, so a
     * request whose URL is not editable never creates them.
     */
    private val handlerLazy = lazy {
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

    override fun canHandle(contentRequest: ContentRequest): Boolean {
        // Requests whose renviTro is not editable are refused before any login handler is consulted.
        return contentRequest.renviTro.isEditable && handlerLazy.value.canHandle(contentRequest)
    }

    override fun handle(contentRequest: ContentRequest): ContentRequestResult {
        // handle does not repeat the isEditable check, so it relies on canHandle having accepted
        // the request.
        return handlerLazy.value.handle(contentRequest)
    }
}
