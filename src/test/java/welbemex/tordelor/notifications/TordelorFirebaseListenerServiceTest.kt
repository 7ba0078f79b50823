/*
 * Checks, under Robolectric, how the Firebase listener service handles pushes and new tokens. Only
 * a message from the app's GCM sender whose source is modo-communicate becomes a notification. It
 * is posted under the message's id, with its title and body, and its channel id is the Tordelor
 * URL. A new token is stored so that push registration may go ahead. The tests share the
 * application and the global SiteConfig module id, which the second test sets and the @After step
 * clears.
 */
package welbemex.tordelor.notifications

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import app.network.page.PushRegistrationRequest
import app.preferences.AppPreferences
import app.site.SiteConfig
import com.google.firebase.messaging.RemoteMessage
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeoutOrNull
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import welbemex.tordelor.application.TordelorApplication

@RunWith(RobolectricTestRunner::class)
class TordelorFirebaseListenerServiceTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * JUnit makes a new instance of the class for each test method, so each test gets a freshly
     * created service.
     */
    private val service = Robolectric.buildService(TordelorFirebaseListenerService::class.java).create().get()
    private val notifications = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)

    /**
     * The sender goes both into the address the builder is given and into the data as "from". Any
     * extra pairs follow it in the data.
     */
    private fun message(from: String, vararg data: Pair<String, String>) =
        RemoteMessage.Builder("$from@fcm.googleapis.com").setData(mapOf("from" to from, *data)).build()

    @After
    fun forgetTheModule() {
        // The module id is global state set by aNewTokenLetsPushRegistrationGoAhead, so it is
        // reset here and every other test starts with it null.
        SiteConfig.messagingModuleId = null
    }

    @Test
    fun messagesFromTheSenderForCommunicateArePostedOthersAreNot() {
        val sender = TordelorApplication.getGcmSenderId()
        service.onMessageReceived(message(sender, "source" to "modo-communicate", "id" to "42",
            "title" to "Class moved", "body" to "Room 101", "url" to "https://one.example/notice"))
        val posted = notifications.getNotification(42)
        assertEquals("Class moved", posted.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("Room 101", posted.extras.getString(Notification.EXTRA_TEXT))
        assertEquals(TordelorApplication.getTordelorUrl(), posted.channelId)

        service.onMessageReceived(message("someone-else", "source" to "modo-communicate", "id" to "43", "title" to "Spam"))
        service.onMessageReceived(message(sender, "source" to "other", "id" to "44", "title" to "Elsewhere"))
        // The message from another sender and the one with another source post nothing, so only
        // notification 42 is counted.
        assertEquals(1, notifications.size())
    }

    @Test
    fun aNewTokenLetsPushRegistrationGoAhead() {
        SiteConfig.messagingModuleId = "messaging"
        // With a module id set but no token received yet, registration is held back.
        assertFalse(PushRegistrationRequest(app, "register").canRegister)
        service.onNewToken("token-1")
        assertTrue(PushRegistrationRequest(app, "register").canRegister)
        assertEquals("token-1", AppPreferences.getString("notifications.gcm.token", null))
        // The newer screens' messaging registration sends the same token.
        assertEquals("token-1", runBlocking { withTimeoutOrNull(10_000) { TordelorApplication.instance.components.stateHolder.getCommunicateToken() } })
    }
}
