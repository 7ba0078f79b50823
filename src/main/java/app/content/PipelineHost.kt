package app.content

import android.content.Context
import app.snackbar.TransientMessageHelper
import androidx.appcompat.app.AppCompatActivity
import kotlinx.coroutines.CoroutineScope
import okhttp3.Response

class PipelineHost(
    context: Context,
    private val coroutineScope: CoroutineScope,
    internal val snackbarHelper: TransientMessageHelper,
    internal val getActivity: suspend () -> AppCompatActivity,
) {

    /**
     * Only the application context is kept, not the passed Context.
     */
    val appContext = context.applicationContext

    /**
     * The scope that downloads are started in.
     */
    val scope: CoroutineScope get() = coroutineScope

    /**
     * Hands a calendar or text response to the app that opens it.
     */
    suspend fun downloadContent(contentType: String, contentRequest: ContentRequest, response: Response) =
        ContentDownloadStarter(contentType, this, contentRequest, response).start()
}
