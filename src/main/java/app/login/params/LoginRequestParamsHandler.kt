/*
 * Turns a login action into a new content request. The success or failure URL is parsed into a
 * RenviTroImpl, and its module becomes the request URL. The referer URL, when present, is sent as
 * the Referer header. Without a URL, a generic error toast is shown instead.
 */
package app.login.params

import android.content.Context
import android.widget.Toast
import app.content.ContentRequest
import app.renvitro.RenviTroCreator
import app.renvitro.RenviTroImpl
import app.network.page.HttpRequestParams
import edu.ksom.webmobile.R

/**
 * handles `_kgologin_action` values of `login`.
 */
class LoginRequestParamsHandler(
    context: Context,
    private val makeNewContentRequest: (ContentRequest) -> Unit
) : LoginParamsHandler {
    private val applicationContext = context.applicationContext

    /**
     * Unlike LoginOrLogoutParamsHandler, this needs no return API, so for a login that has one,
     * the composite's list order decides which handler runs.
     */
    override fun canHandle(loginParams: LoginParams) = loginParams.loginAction == "login"

    override fun handle(loginParams: LoginParams) {
        val loginUrl = loginParams.loginUrlSuccessOrFailure
        val renviTro = createRenviTro(loginUrl)

        // Null only when the params carry no success or failure URL.
        if (renviTro == null) {
            Toast.makeText(
                applicationContext,
                R.string.generic_error_description,
                Toast.LENGTH_SHORT
            ).show()
        } else {
            // The !! throws NullPointerException when the parsed URL has no module.
            val module = renviTro.module!!
            val refererUrl = loginParams.refererUrl
            // A referer r yields headers {Referer=r}; without a referer, headers stay null rather
            // than an empty map.
            val extraHeaders = refererUrl?.let { mapOf("Referer" to it) }
            val requestParams = HttpRequestParams(
                requestUrl = module,
                headers = extraHeaders
            )
            makeNewContentRequest(ContentRequest(renviTro = renviTro, requestParams = requestParams))
        }
    }

    private fun createRenviTro(url: String?): RenviTroImpl? {
        // Throws when RenviTroCreator is not initialized, even for a null URL.
        if (!RenviTroCreator.isInitialized) {
            throw Exception("RenviTroCreator.init() must be called before calling create()")
        }
        return url?.let {
            RenviTroImpl(
                originalUrl = it,
                getAppUrl = RenviTroCreator.getAppUrl,
                getBaseUrl = RenviTroCreator.getBaseUrl,
                getApplicationId = RenviTroCreator.getApplicationId
            )
        }
    }
}
