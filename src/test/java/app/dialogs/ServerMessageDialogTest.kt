/*
 * Checks ServerMessageDialog's buttons. A message with only a cancel title shows just the negative
 * button, and clicking it dismisses the dialog and clears Dialogs.showingMessageDialog. A confirm
 * title with a web URL shows just the positive button. show() builds a fresh activity, makes it
 * the application's current activity, runs the dialog with the given parameters, and idles the
 * main looper so the dialog appears.
 */
package app.dialogs

import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import welbemex.tordelor.application.TordelorApplication

@RunWith(RobolectricTestRunner::class)
class ServerMessageDialogTest {
    private fun show(vararg params: Pair<String, String>): AlertDialog {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // An AppCompat theme, so an AppCompat AlertDialog can be built on this activity.
        activity.setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light)
        TordelorApplication.instance.currentActivity = activity
        ServerMessageDialog(hashMapOf(*params)).run()
        shadowOf(Looper.getMainLooper()).idle()
        // The app's own error message may show too (no site server answers here): the one with this message is wanted.
        return ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>()
            .last { it.findViewById<TextView>(android.R.id.message)?.text.toString() == params.toMap()["message"] }
    }

    @Test
    fun theButtonsFollowTheMessageAndCancelOnlyDismisses() {
        val dialog = show("title" to "Closed", "message" to "The site is closed today", "cancelButtonTitle" to "OK")
        // The flag is set while the message dialog is showing.
        assertTrue(Dialogs.showingMessageDialog)
        assertEquals("OK", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).text)
        // No confirmButtonWebURL, no positive button, whatever its title.
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_POSITIVE).visibility)

        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        // The dismissal is run through the looper before the dialog and the flag are checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(dialog.isShowing)
        assertFalse(Dialogs.showingMessageDialog)

        // No cancelButtonTitle is given here, and the negative button is hidden.
        val confirm = show("title" to "Moved", "message" to "Go to the new site?", "confirmButtonTitle" to "Go",
            "confirmButtonWebURL" to "http://127.0.0.1:9/tordelor/hello.json")
        assertEquals("Go", confirm.getButton(DialogInterface.BUTTON_POSITIVE).text)
        assertEquals(View.GONE, confirm.getButton(DialogInterface.BUTTON_NEGATIVE).visibility)
    }
}
