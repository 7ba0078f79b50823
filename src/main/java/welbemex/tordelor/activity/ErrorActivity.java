/*
 * Shows an error screen built from intent extras: a title, an optional message and optional HTML
 * rendered in a WebView. The nested WebView client stops every link tap from navigating and resets
 * the site configuration for the kgonative resetserver link. The chrome client copies any
 * non-empty page title into the action bar. Menu clicks and searches run the parent behaviour
 * first and then close this screen.
 */
package welbemex.tordelor.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import edu.ksom.webmobile.R;

import app.activity.ModuleSearchActivity;
import app.renvitro.MutableRenviTro;
import app.site.SiteConfig;

public class ErrorActivity extends ModuleSearchActivity {
    @Override
    public void menuClick(View view) {
        // The parent handles the menu selection first, and only then does this error screen close.
        super.menuClick(view);
        finish();
    }

    @Override
    public void runSearch(MutableRenviTro renviTro) {
        // The search runs through the parent with the given renviTro before the error screen
        // closes.
        super.runSearch(renviTro);
        finish();
    }
    
    public class ErrorWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading (WebView view, String url) {
            Uri uri = Uri.parse(url);
            String scheme = uri.getScheme();

            // kgonative://resetserver restores the root server
            if (scheme != null && scheme.equals("kgonative") && uri.getHost().equals("resetserver")) {
                SiteConfig.resetToDefaultSite();
            }
            // Returning true stops the WebView from loading any tapped URL, so the error HTML
            // stays on screen whatever link is followed.
            return true;
        }
    }

    public class ErrorChromeClient extends WebChromeClient {
        @Override
        public void onReceivedTitle(WebView view, String title) {
            if (title != null && title.length() > 0) {
                // A null or empty title is skipped, so the action bar keeps its previous title.
                getSupportActionBar().setTitle(title);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // The title and message are read from this Bundle, while the HTML is read from the same
        // intent through getStringExtra.
        Bundle extras = getIntent().getExtras();
        Intent intent = getIntent();

        TextView textView = (TextView) findViewById(R.id.errorActivityTitleText);
        // If the key is absent, the title view keeps the text from its layout.
        if (extras.containsKey("error_title")) {
            textView.setText(extras.getString("error_title"));
        }
        
        textView = (TextView) findViewById(R.id.errorActivityDescriptionText);
        if (extras.containsKey("error_message")) {
            textView.setText(extras.getString("error_message"));
        } else {
            // Without a message the description view is removed from the layout rather than left
            // blank.
            textView.setVisibility(View.GONE);
        }
        
        String html = intent.getStringExtra("error_html");
        
        // The WebView is only wired up, shown and loaded when HTML was supplied; otherwise it
        // keeps the visibility set in its layout.
        if (html != null) {
            WebView webview = (WebView) findViewById(R.id.errorActivityDescriptionWebView);
            webview.setWebViewClient(new ErrorWebViewClient());
            webview.setWebChromeClient(new ErrorChromeClient());
            webview.setVisibility(View.VISIBLE);
            // The HTML is loaded as inline UTF-8 data with no base URL and no history URL.
            webview.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
        }
    }
}
