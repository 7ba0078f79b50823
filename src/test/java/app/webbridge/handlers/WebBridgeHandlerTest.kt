/*
 * Runs kgobridge command URLs through RenviTroCreator and WebBridgeHandler with a listener that
 * records instead of acting. Each reply is the payload's script, tordelor.nativeAPICallback(id,
 * error, result), and each intent is kept with its request code. The tests check dialogs,
 * geolocation, plugin lookup and intents launched for sharing, contacts, calendar events and
 * plugins.
 */
package app.webbridge.handlers

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.os.Looper
import android.widget.ListView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import app.nav2.ItemSelector
import app.renvitro.RenviTroCreator
import app.renvitro.RenviTroFactory
import app.splash.SimpleDialogFragment
import edu.ksom.webmobile.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class WebBridgeHandlerTest {
    /**
     * Replies are kept in order, and the assertions read the latest.
     */
    private val replies = mutableListOf<String>()
    private val launched = mutableListOf<Pair<Intent, Int>>()
    /**
     * Records the intents and request codes that commands hand to the bridge, so nothing is
     * started through it.
     */
    private val bridge = object : JavaScriptCallbackListener {
        override fun launchIntent(intent: Intent, apiHandler: WebBridgeHandler?, requestCode: Int) {
            launched += intent to requestCode
        }
        override fun onPayload(payload: JavaScriptCallbackPayload) {
            replies += payload.toScript()
        }
    }
    private lateinit var activity: AppCompatActivity

    @Before
    fun setUp() {
        // RenviTroCreator reads its URLs and application id through these settable functions, so
        // they are set before any command is parsed.
        RenviTroCreator.getAppUrl = { "http://127.0.0.1:9/app" }
        RenviTroCreator.getBaseUrl = { "http://127.0.0.1:9" }
        RenviTroCreator.getApplicationId = { "edu.ksom.webmobile" }
        activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    }

    /**
     * The !! fails the test if the command URL doesn't parse. The handler is returned so that a
     * test can feed it an activity result.
     */
    private fun call(command: String) =
        WebBridgeHandler.create(RenviTroCreator.create("kgobridge://$command")!!, activity, bridge).apply { execute() }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun commandsReplyThroughNativeApiCallback() {
        // The alert's neutral button is expected to answer with the string "0".
        call("dialog/alert?statusCallback=1&title=T&message=M&cancelButtonTitle=No&otherButtonTitles=Yes")
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_NEUTRAL).performClick()
        idle()
        assertEquals("""tordelor.nativeAPICallback(1, null, {"button":"0"})""", replies.last())

        call("dialog/action?statusCallback=2&message=M&otherButtonTitles=A,B")
        idle()
        // The action sheet is a SimpleDialogFragment, added once the looper is idled; picking the
        // second row answers with the number 1.
        val list = (activity.supportFragmentManager.findFragmentByTag(SimpleDialogFragment.TAG) as SimpleDialogFragment)
            .dialog!!.findViewById<ListView>(R.id.dlg_choices)!!
        list.performItemClick(list, 1, 1)
        assertEquals("""tordelor.nativeAPICallback(2, null, {"button":1})""", replies.last())

        // The permission and an enabled location service are set up before the watch starts.
        shadowOf(activity.application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val locationManager = activity.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(locationManager).setLocationEnabled(true)
        call("geolocation/watch?statusCallback=3&timeout=Infinity")
        shadowOf(locationManager).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = 1.5; longitude = 2.5 })
        idle()
        assertEquals("""tordelor.nativeAPICallback(3, null, {"latitude":1.5,"longitude":2.5})""", replies.last())
        // unwatch is answered without idling, with a null result.
        call("geolocation/unwatch?statusCallback=4")
        assertEquals("tordelor.nativeAPICallback(4, null, null)", replies.last())

        // plugin_exists answers {} for a registered class and an error with code 404 for an
        // unknown one.
        RenviTroFactory.pluginsByClass["scanner"] = ItemSelector("scanner", "1", AppCompatActivity::class.java)
        call("plugin_exists/scanner?statusCallback=5")
        assertEquals("tordelor.nativeAPICallback(5, null, {})", replies.last())
        call("plugin_exists/none?statusCallback=6")
        assertTrue(replies.last(), replies.last().startsWith("""tordelor.nativeAPICallback(6, {"code":404"""))

        // sound/play is expected to answer with an error whose code is 0.
        call("sound/play?statusCallback=7")
        assertTrue(replies.last(), replies.last().startsWith("""tordelor.nativeAPICallback(7, {"code":0"""))

        // Without a statusCallback, the command throws NumberFormatException instead of replying.
        assertThrows(NumberFormatException::class.java) { call("dialog/alert?message=M") }
    }

    @Test
    fun commandsLaunchTheirIntents() {
        // _nativeAPI carries the URL-encoded JSON. The share chooser is started on the activity
        // itself rather than through the bridge, and its EXTRA_INTENT holds the shared URL.
        call("dialog/share?statusCallback=1&_nativeAPI=" + Uri.encode("""{"shareURL":"http://127.0.0.1:9/p"}"""))
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        assertEquals("http://127.0.0.1:9/p",
            chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT))

        // The first and last names are joined with a space into the "name" extra.
        call("people/add?statusCallback=2&firstname=Ada&lastname=Lovelace")
        assertEquals(Intent.ACTION_INSERT, launched.last().first.action)
        assertEquals("Ada Lovelace", launched.last().first.getStringExtra("name"))

        // start is in seconds and becomes milliseconds: 1700000000 × 1000 = 1700000000000,
        // launched with request code 88.
        call("calendar/add?statusCallback=3&title=Exam&start=1700000000")
        assertEquals(1700000000000L, launched.last().first.getLongExtra("beginTime", 0))
        assertEquals(88, launched.last().second)
        // An empty start leaves the begin time unset; the end is still taken.
        call("calendar/add?statusCallback=3&title=Exam&start=&end=1700003600")
        assertFalse(launched.last().first.hasExtra("beginTime"))
        assertEquals(1700003600000L, launched.last().first.getLongExtra("endTime", 0))

        RenviTroFactory.pluginsByClass["scanner"] = ItemSelector("scanner", "1", AppCompatActivity::class.java)
        // Launching a plugin marks the intent with did_invoke and uses request code 999.
        val plugin = call("plugin/scanner?statusCallback=4")
        assertTrue(launched.last().first.getBooleanExtra("webbridge.plugin.did_invoke", false))
        assertEquals(999, launched.last().second)
        // The plugin answers OK with extras but without its result data: the page gets an error.
        plugin.onActivityResult(Activity.RESULT_OK, Intent().putExtra("other", "x"))
        // A non-null error object follows the callback id.
        assertTrue(replies.last(), replies.last().startsWith("tordelor.nativeAPICallback(4, {"))
    }
}
