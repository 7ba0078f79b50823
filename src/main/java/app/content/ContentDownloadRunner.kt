package app.content

import app.dialogs.UrlOpenTask
import app.snackbar.TransientMessageHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ContentDownloadRunner(private val downloader: PipelineHost,
                            private val url: String)
{
    suspend fun run()
    {
        // The snackbar is UI work, so it's shown on Main; its handle goes to
        // DownloadCompleteHandler.
        val runningToast =
        withContext(Dispatchers.Main) {
            downloader.snackbarHelper.show(TransientMessageHelper.Config(
                message = downloader.appContext.getString(R.string.common_updating),
                isProgress = true))
        }
        val task = UrlOpenTask(url, downloader.getActivity())
        // The handler is set before execute() so completion never finds it unset.
        task.completionHandler = DownloadCompleteHandler(downloader, runningToast)
        task.execute()
    }
}
