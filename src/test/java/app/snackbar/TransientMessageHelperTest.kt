/*
 * Shows snackbars through TransientMessageHelper on a real AppCompatActivity under Robolectric. It
 * checks the duration chosen from each Config, the progress spinner, dismissal through the
 * returned SnackbarDismisser, and the action's callback.
 */
package app.snackbar

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.snackbar.BaseTransientBottomBar
import edu.ksom.webmobile.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TransientMessageHelperTest {
    /**
     * The Material theme is set before setup so that onCreate and the snackbar's inflation see a
     * MaterialComponents theme, which Snackbar needs.
     */
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java)
        .also { it.get().setTheme(com.google.android.material.R.style.Theme_MaterialComponents_Light) }
        .setup().get()

    private fun show(config: TransientMessageHelper.Config): SnackbarDismisser {
        // show runs in a coroutine on Dispatchers.Main, which Robolectric queues on the paused
        // main looper. idle runs it, and getCompleted then returns the dismisser, or throws if
        // show is still suspended.
        val shown = GlobalScope.async(Dispatchers.Main) { TransientMessageHelper({ activity }, null).show(config) }
        shadowOf(Looper.getMainLooper()).idle()
        return shown.getCompleted()
    }

    @Test
    fun progressMessageShowsASpinnerAndStaysUntilDismissed() {
        val dismisser = show(TransientMessageHelper.Config("Updating", isProgress = true))
        val snackbar = dismisser.snackbar
        // A progress message gets LENGTH_INDEFINITE, so it stays until dismissed.
        assertEquals(BaseTransientBottomBar.LENGTH_INDEFINITE, snackbar.duration)
        assertTrue(snackbar.isShownOrQueued)
        val text = snackbar.view.findViewById<View>(com.google.android.material.R.id.snackbar_text)!!
        // The spinner is looked up in the first child of the layout that holds the snackbar's
        // text.
        assertNotNull((text.parent as ViewGroup).getChildAt(0).findViewById<View>(R.id.progress_spinner))

        dismisser.dismiss()
        // Dismissal is posted to the main looper, so it is idled before the check.
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(snackbar.isShownOrQueued)
    }

    @Test
    fun longMessageRunsItsAction() {
        var reloaded = false
        val action = TransientMessageHelper.Action("Reload") { reloaded = true }
        val snackbar = show(
            TransientMessageHelper.Config("Page updated", length = TransientMessageHelper.Length.Long, action = action)
        ).snackbar
        // Length.Long maps to LENGTH_LONG; clicking the action view runs the Action's lambda.
        assertEquals(BaseTransientBottomBar.LENGTH_LONG, snackbar.duration)
        snackbar.view.findViewById<View>(com.google.android.material.R.id.snackbar_action)!!.performClick()
        assertTrue(reloaded)
    }
}
