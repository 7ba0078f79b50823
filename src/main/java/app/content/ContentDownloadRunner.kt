package app.content

import app.dialogs.UrlOpenTask
import app.snackbar.TransientMessageHelper
import edu.ksom.webmobile.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ContentDownloadRunner(private val downloader: PipelineHost,
                            private val url: String)
{
    suspend fun run()
    {
        // The snackbar is UI work, so it's shown on Main; its handle goes to
        // ContentLoader, which dismisses it when the task completes.
        val runningToast =
        withContext(Dispatchers.Main) {
            downloader.snackbarHelper.show(TransientMessageHelper.Config(
                message = downloader.appContext.getString(R.string.common_updating),
                isProgress = true))
        }
        val task = UrlOpenTask(url, downloader.getActivity())
        // The handler is set before execute() so completion never finds it unset.
        task.completionHandler = ContentLoader(downloader, runningToast)
        task.execute()
    }
}
