package app.content

import app.dialogs.UrlOpenTask
import app.utils.isCalendarContentType
import okhttp3.Response

class ContentDownloadStarter(private val url: String,
                             private val downloader: PipelineHost,
                             private val request: ContentRequest,
                             private val callback: Response)
{
    suspend fun start()
    {
        // Calendar URLs open the module named by the request's RenviTro instead of the URL; others
        // go through the callback.
        if (isCalendarContentType(url))
        {
            val renviTro = request.renviTro
            UrlOpenTask.openModule(downloader.appContext, renviTro.module)
        }
        else
        {
            UrlOpenTask.openUrl(downloader.appContext, callback, url)
        }
    }
}
