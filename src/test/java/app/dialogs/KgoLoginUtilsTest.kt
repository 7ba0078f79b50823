/*
 * Checks how KgoLoginUtils tells a sign-in request from a sign-in answer and reads their
 * parameters. The request carries a login action, an authority and a from URL encoded twice, and
 * getParameter gives back the original URL. The answer carries a status, a success URL and an
 * unrelated parameter. parseLoginResult leaves the unrelated parameter out and reports success.
 */
package app.dialogs

import app.renvitro.RenviTroCreator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class KgoLoginUtilsTest {
    @Test
    fun tellsSignInRequestsFromAnswersAndReadsTheAnswer() {
        // Set before any create call; the login URLs below are built on this address.
        RenviTroCreator.getAppUrl = { "http://127.0.0.1:9" }
        RenviTroCreator.getBaseUrl = { "http://127.0.0.1:9/" }
        RenviTroCreator.getApplicationId = { "edu.ksom.webmobile" }
        val from = "http://127.0.0.1:9/events/?a=1"
        val request = RenviTroCreator.create("http://127.0.0.1:9/login/?_kgologin_action=login&_kgologin_authority=sample" +
            "&_kgologin_from_url=" + KgoLoginUtils.urlEncode(KgoLoginUtils.urlEncode(from)))!!
        assertTrue(KgoLoginUtils.isLoginRequest(request) && KgoLoginUtils.isInternalLogin(request))
        assertTrue(KgoLoginUtils.isTokenLogin(request))
        assertFalse(KgoLoginUtils.isLoginResult(request))
        assertEquals(from, KgoLoginUtils.getParameter(request, "_kgologin_from_url"))
        // The same action on an outside host is a login request but not an internal one.
        assertFalse(KgoLoginUtils.isInternalLogin(RenviTroCreator.create("https://sso.example.org/?_kgologin_action=login")!!))

        val answer = "http://127.0.0.1:9/login/return?_kgologin_status=1&_kgologin_action=login&_kgologin_authority=sample" +
            "&_kgologin_success_url=" + KgoLoginUtils.urlEncode(from) + "&other=x"
        assertTrue(KgoLoginUtils.isLoginResult(RenviTroCreator.create(answer)))
        val result = KgoLoginUtils.parseLoginResult(answer)
        assertTrue(KgoLoginUtils.isSuccess(result))
        // The success URL is encoded once here and comes back as the plain URL.
        assertEquals(from, KgoLoginUtils.getUrlParam(result, "_kgologin_success_url"))
        assertFalse(result.containsKey("other"))
    }
}
