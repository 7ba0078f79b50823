/*
 * Accepts cancel actions that have a non-blank return API and handles them as a no-op.
 */
package app.login.params

class CancelLoginParamsHandler : LoginParamsHandler {
    override fun canHandle(loginParams: LoginParams) =
        !loginParams.returnApi.isNullOrBlank() && loginParams.loginAction == "cancel"

    override fun handle(loginParams: LoginParams) { }
}
