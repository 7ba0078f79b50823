/*
 * Checks how LoginParams reads a login redirect's _kgologin_ parameters (status, action,
 * authority, outcome URLs), and how CompositeLoginParamsHandler passes a LoginParams to the first
 * of its handlers that accepts it.
 */
package app.login.params

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LoginParamsTest {

    /**
     * Builds LoginParams from the given query pairs, passing null as the second argument.
     */
    private fun params(vararg pairs: Pair<String, String>) = LoginParams.fromResponseMap(mapOf(*pairs), null)

    /**
     * Test handler that accepts one login action and records every LoginParams it is given.
     */
    private class Recorder(private val action: String) : LoginParamsHandler {
        val handled = mutableListOf<LoginParams>()
        override fun canHandle(loginParams: LoginParams) = loginParams.loginAction == action
        override fun handle(loginParams: LoginParams) { handled += loginParams }
    }

    @Test
    fun redirectParamsPickTheOutcomeUrlAndTheFirstMatchingHandler() {
        val login = params("_kgologin_status" to "1", "_kgologin_action" to "login", "_kgologin_authority" to "sso",
            "_kgologin_return_api" to "http://127.0.0.1:1/return", "_kgologin_success_url" to "http://127.0.0.1:1/ok",
            "_kgologin_failure_url" to "http://127.0.0.1:1/failed")
        assertTrue(login.isSuccess)
        // With status 1 the success URL is the one picked.
        assertEquals("http://127.0.0.1:1/ok", login.loginUrlSuccessOrFailure)
        assertEquals("sso", login.authority)
        // Only status 1 is a success; the failure URL is taken otherwise.
        val failed = params("_kgologin_status" to "0", "_kgologin_action" to "logout", "_kgologin_failure_url" to "http://127.0.0.1:1/failed")
        assertFalse(failed.isSuccess)
        assertEquals("http://127.0.0.1:1/failed", failed.loginUrlSuccessOrFailure)
        assertNull(failed.refererUrl)

        val logins = Recorder("login")
        val logouts = Recorder("logout")
        // Order matters: the cancel handler is asked first, then the two recorders.
        val handlers = CompositeLoginParamsHandler(listOf(CancelLoginParamsHandler(), logins, logouts))
        val cancel = params("_kgologin_action" to "cancel", "_kgologin_return_api" to "http://127.0.0.1:1/return")
        // A cancel that has a return API is claimed by CancelLoginParamsHandler.
        assertTrue(handlers.findHandler(cancel) is CancelLoginParamsHandler)
        // A cancel without a return API is left to no one.
        assertFalse(handlers.canHandle(params("_kgologin_action" to "cancel")))
        handlers.handle(login)
        handlers.handle(failed)
        // Each call went to exactly one recorder, matched by action, and the same instance was
        // passed through unchanged.
        assertSame(login, logins.handled.single())
        assertSame(failed, logouts.handled.single())
    }
}
