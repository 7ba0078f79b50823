/*
 * Pairs a login URL with a return URL that may be null.
 */
package app.login

data class LoginUrlWithOptionalOverriddenReturnUrl(
    val loginUrl: String,
    val overriddenReturnUrl: String?
)
