package app.ui.bindings;

import android.webkit.DownloadListener;

public final class DownloadRequestListener implements DownloadListener {

    public final e.o.b.l<String, e.j> downloadHandler;

    public DownloadRequestListener(e.o.b.l<String, e.j> downloadHandler) {
        this.downloadHandler = downloadHandler;
    }

    @Override
    public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        e.o.b.l<String, e.j> requestDownload = this.downloadHandler;
        requestDownload.o(url);
    }
}
