/*
 * Ignores its string argument, parses the stored login JSON instead, and rebuilds the response,
 * substituting the stored return URL when one was given.
 */
package api.sequencer

class RequestCopier(private val loginJson: String, private val overriddenReturnUrl: String?) :
    (String) -> LoginApiResponse {
    override fun invoke(ignore: String): LoginApiResponse {
        val generated = LoginApiResponse.parse(this.loginJson)

        return LoginApiResponse(
            actionType = generated.actionType,
            isSuccessful = generated.isSuccessful,
            userId = generated.userId,
            authority = generated.authority,
            userAttributes = generated.userAttributes,
            returnUrl = overriddenReturnUrl ?: generated.returnUrl,
            loginToken = generated.loginToken,
            loginOptions = generated.loginOptions,
            logoutApiUrl = generated.logoutApiUrl,
            appLockTimeoutSeconds = generated.appLockTimeoutSeconds
        )
    }
}
