/*
 * Replaces the shared login URL state with a new record that pairs the login URL with an optional
 * overridden return URL, which can be null.
 */
package app.dependencies

import app.login.LoginUrlWithOptionalOverriddenReturnUrl

internal class LoginUrlSetter(private val dependencies: EntryPointDependenciesImpl) : (String, String?) -> Unit {
    override fun invoke(loginUrl: String, overriddenReturnUrl: String?) {
        dependencies.loginUrl.value = LoginUrlWithOptionalOverriddenReturnUrl(loginUrl, overriddenReturnUrl)
    }
}
