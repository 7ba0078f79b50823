/*
 * Contract for one login action: canHandle tests the LoginParams, and handle acts on them.
 */
package app.login.params

interface LoginParamsHandler {
    fun canHandle(loginParams: LoginParams): Boolean
    fun handle(loginParams: LoginParams)
}
