/*
 * WebView download listener that hands only the download URL to a supplied callback, dropping the
 * user agent, content disposition, MIME type and length.
 */
package app.ui.bindings;

import android.webkit.DownloadListener;

public final class DownloadRequestListener implements DownloadListener {

    public final kotlin.jvm.functions.Function1<String, kotlin.Unit> downloadHandler;

    public DownloadRequestListener(kotlin.jvm.functions.Function1<String, kotlin.Unit> downloadHandler) {
        this.downloadHandler = downloadHandler;
    }

    @Override
    public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        kotlin.jvm.functions.Function1<String, kotlin.Unit> requestDownload = this.downloadHandler;
        // The callback decides what to do with the URL; nothing is fetched here.
        requestDownload.invoke(url);
    }
}
