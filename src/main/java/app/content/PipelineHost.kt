package app.content

import android.content.Context
import app.snackbar.TransientMessageHelper
import androidx.appcompat.app.AppCompatActivity
import kotlinx.coroutines.CoroutineScope

internal class PipelineHost(
    context: Context,
    private val coroutineScope: CoroutineScope,
    private val snackbarHelper: TransientMessageHelper,
    private val getActivity: suspend () -> AppCompatActivity,
) {

    /**
     * Only the application context is kept, not the passed Context.
     */
    val appContext = context.applicationContext
}
