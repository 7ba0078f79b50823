/*
 * Checks that DialogState's location-services prompt answers false when the user presses the
 * negative button while the GPS provider stays off, and that nothing is left pending afterwards. A
 * real AppCompatActivity under Robolectric supplies the dialog. ask() starts the suspending
 * request on the main thread and lets the looper show the dialog. It then clicks the chosen
 * button, idles the looper again so the click is handled, and awaits the answer.
 */
package app.activity

import android.content.Context
import android.content.DialogInterface
import android.location.LocationManager
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class DialogStateTest {
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    private val results = MutableSharedFlow<ActivityResult>(extraBufferCapacity = 1)
    private val state = DialogState(results) { activity }
    private val locationManager = activity.getSystemService(Context.LOCATION_SERVICE) as LocationManager

    /**
     * Dispatchers.Main.immediate keeps the request, the dialog and the click on the Robolectric
     * main thread. UNDISPATCHED runs the request up to its first suspension at once, so the dialog
     * exists before the looper is idled.
     */
    private fun ask(click: Int): Boolean = runBlocking(Dispatchers.Main.immediate) {
        val answer = async(start = CoroutineStart.UNDISPATCHED) { state.enableLocationService(locationManager, LocationManager.GPS_PROVIDER) }
        ShadowLooper.idleMainLooper()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(click).performClick()
        ShadowLooper.idleMainLooper()
        answer.await()
    }

    @Test
    fun continueAnswersTheLocationServicesDialogWithTheProviderStillOff() {
        // The provider is off before asking, so the prompt is needed and the negative click leaves
        // it off.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        assertFalse(ask(DialogInterface.BUTTON_NEGATIVE))
        assertNull(state.pending)
    }
}
