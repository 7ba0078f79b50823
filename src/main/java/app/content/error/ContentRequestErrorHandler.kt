package app.content.error

import android.app.Dialog
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import app.dialogs.Dialogs
import app.utils.resources.ResourceProvider
import edu.ksom.webmobile.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.concurrent.CancellationException

/**
 * Handle errors by logging them and showing a generic error dialog.
 * Optionally execute a callback after the error.
 */
class ContentRequestErrorHandler(
    private val resourceProvider: ResourceProvider,
    private val getActivity: suspend () -> AppCompatActivity,
) {
    /**
     * Most recent dialog; read and replaced only on Main while holding this handler's lock.
     */
    private var dialog: Dialog? = null

    internal suspend fun handleError(
        e: Throwable,
        onRetry: (() -> Unit)? = null,
    ) {
        // Rethrow cancellations to ensure structured concurrency is preserved
        if (e is CancellationException) throw e

        Log.e(TAG, "Error with content request", e)

        // The retry callback runs first, on the caller's context, before the dialog is shown.
        onRetry?.let { it.invoke() }
        showErrorDialog()
    }

    internal suspend fun showErrorDialog() {
        // The activity is fetched before switching to Main, on the caller's dispatcher.
        val activity = getActivity()
        withContext(Dispatchers.Main) {
            // Reuse the dialog that is already showing instead of stacking a new one
            synchronized(this@ContentRequestErrorHandler) {
                // A dismissed dialog is replaced, so later errors show a fresh one.
                if (dialog == null || !dialog!!.isShowing) {
                    dialog = Dialogs.showAlertWithListener(
                        activity,
                        resourceProvider.getString(R.string.generic_error_page_title),
                        resourceProvider.getString(R.string.generic_error_description),
                    ) { _, _ -> /* no click listener here */ }
                }
            }
        }
    }

    companion object {
        // Log tags are limited to 23 characters
        private val TAG = "ContentRequestErrorHandler".take(23)
    }
}
