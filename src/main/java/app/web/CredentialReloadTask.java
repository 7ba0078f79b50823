/*
 * Shows the activity's loader and tags the WebView after a successful login action, so that
 * LoginWebViewClient keeps the loader up through the following page load.
 */
package app.web;

import android.webkit.WebView;

import edu.ksom.webmobile.R;

import welbemex.tordelor.activity.ModuleActivity;

public class CredentialReloadTask implements Runnable {
    public final ModuleActivity activity;
    public final WebView webView;

    public CredentialReloadTask(LoginWebViewClient loginClient, ModuleActivity activity, WebView webView) {
        this.activity = activity;
        this.webView = webView;
    }

    @Override
    public void run() {
        activity.setLoaderVisible(true);
        // LoginWebViewClient.onPageFinished reads and clears this tag, then hides the loader only
        // if a restart is pending.
        webView.setTag(R.string.confirm_credential_msg, Boolean.TRUE);
    }
}
