/*
 * Delegates LoginParams to the first handler in list order whose canHandle returns true, so
 * earlier entries win when several match.
 */
package app.login.params

import android.util.Log

class CompositeLoginParamsHandler(
    private val loginParamsHandlers: List<LoginParamsHandler>
) : LoginParamsHandler {
    companion object {
        /**
         * take(23) keeps the tag within the 23-character log tag limit of older Android versions.
         */
        private val TAG = "CompositeLoginParamsHandler".take(23)
    }

    override fun canHandle(loginParams: LoginParams) = findHandler(loginParams) != null

    override fun handle(loginParams: LoginParams) {
        // canHandle is evaluated again for each handler; when none matches, a warning describing
        // the params is logged instead of throwing.
        findHandler(loginParams)?.handle(loginParams) ?: Log.w(
            TAG,
            "Cannot find LoginParamsHandler to handle " +
                "LoginParams(isSuccess=${loginParams.isSuccess},loginAction='${loginParams.loginAction}', " +
                "authority='${loginParams.authority}',loginUrlSuccessOrFailure=${loginParams.loginUrlSuccessOrFailure}," +
                "refererUrl=${loginParams.refererUrl}, loginFromUrl=${loginParams.loginFromUrl})"
        )
    }

    fun findHandler(loginParams: LoginParams) =
        loginParamsHandlers.firstOrNull { it.canHandle(loginParams) }
}
