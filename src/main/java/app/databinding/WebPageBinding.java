/*
 * Keeps a pull-to-refresh layout and its web view in step with a WebViewViewModel2 through a bit
 * set of pending changes. setVariable and the six LiveData registrations mark bits in dirtyFlags,
 * and requestRebind later runs executeBindings. executeBindings takes and clears the bits under
 * the lock and redoes only the blocks whose mask they hit. A new view model (0x20) or the first
 * pass (0x40) hits every block, re-registering each LiveData and loading the page, while one
 * changed LiveData hits only its own block.
 */
package app.databinding;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.activity.bridge.WebContentData;
import app.content.navigation2.WebViewViewModel2;
import app.screens.ScreenHolder;
import app.theme.SiteTheme;
import app.ui.bindings.DownloadRequestListener;
import app.ui.bindings.ScrollChangeListener;
import app.ui.bindings.ScrollPositionListener;
import app.webbridge.handlers.JavaScriptCallbackPayload;

import edu.ksom.webmobile.R;

/**
 * Binds a WebViewViewModel2 to a web page under pull-to-refresh: the page's content, clients,
 * bridge, downloads, background and scroll position, refresh offered while scrolled to the top.
 */
public class WebPageBinding extends EmptyStateBinding {
    /**
     * Bits 0x1 canReload, 0x2 isLoading, 0x4 web view client, 0x8 chrome client, 0x10 site theme,
     * 0x20 a new view model, 0x40 the first pass, 0x80 a bridge answer.
     */
    public long dirtyFlags = -1L;
    public final SwipeRefreshLayout refreshLayout;
    public final WebView webView;

    /**
     * mapBindings collects two views, read back below as the refresh layout at index 0 and the web
     * view at index 1.
     */
    public WebPageBinding(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 2, null, null));
    }

    private WebPageBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Six local fields, ids 0 to 5, one for each LiveData that executeBindings registers.
        super(bindingComponent, root, 6);
        this.refreshLayout = (SwipeRefreshLayout) bindings[0];
        this.refreshLayout.setTag(null);
        this.webView = (WebView) bindings[1];
        this.webView.setTag(null);
        root.setTag(R.id.dataBinding, this);
        synchronized (this) {
            // Only the first-pass bit is set, and every block's mask includes it, so the first
            // rebind sets up both views and both listeners.
            dirtyFlags = 0x40L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return dirtyFlags != 0;
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Local field n is the LiveData registered under n; it marks bit 1 << n (field 5, 0x80).
        if (fieldId != 0 || localFieldId < 0 || localFieldId > 5) {
            return false;
        }
        synchronized (this) {
            // For example, the chrome client's LiveData (field 3) changing sets 0x8, so only the
            // 0x68 block reruns on the next pass.
            dirtyFlags |= localFieldId == 5 ? 0x80L : 1L << localFieldId;
        }
        return true;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        if (7 != variableId) {
            return false;
        }
        this.viewModel = (WebViewViewModel2) variable;
        synchronized (this) {
            // 0x20 reruns every block against the new view model, including the page load in the
            // 0x60 block.
            dirtyFlags |= 0x20L;
        }
        notifyPropertyChanged(7);
        requestRebind();
        return true;
    }

    @Override
    protected void executeBindings() {
        long flags;
        // Copying and zeroing under the lock means a change that arrives mid-pass sets fresh bits
        // for a later pass instead of being lost.
        synchronized (this) {
            flags = dirtyFlags;
            dirtyFlags = 0;
        }
        WebViewViewModel2 viewModel = this.viewModel;
        if ((flags & 0x61L) != 0) {
            LiveData<Boolean> canReload = viewModel != null ? viewModel.getCanReload() : null;
            // Re-registering field 0 moves its observer to the new view model's LiveData, or drops
            // it when there is none. safeUnbox turns a missing value into false, so refresh is
            // disabled without a view model.
            updateLiveDataRegistration(0, canReload);
            this.refreshLayout.setEnabled(ViewDataBinding.safeUnbox(canReload != null ? canReload.getValue() : null));
        }
        if ((flags & 0x62L) != 0) {
            LiveData<Boolean> isLoading = viewModel != null ? viewModel.isLoading() : null;
            updateLiveDataRegistration(1, isLoading);
            this.refreshLayout.setRefreshing(ViewDataBinding.safeUnbox(isLoading != null ? isLoading.getValue() : null));
        }
        if ((flags & 0x64L) != 0) {
            LiveData<? extends WebViewClient> client = viewModel != null ? viewModel.getWebContentDataLive() : null;
            updateLiveDataRegistration(2, client);
            // A null client leaves the web view's current client in place rather than clearing it.
            if (client != null && client.getValue() != null) {
                this.webView.setWebViewClient(client.getValue());
            }
        }
        if ((flags & 0x68L) != 0) {
            LiveData<WebChromeClient> chromeClient = viewModel != null ? viewModel.getWebChromeClient() : null;
            updateLiveDataRegistration(3, chromeClient);
            if (chromeClient != null && chromeClient.getValue() != null) {
                this.webView.setWebChromeClient(chromeClient.getValue());
            }
        }
        if ((flags & 0x70L) != 0) {
            LiveData<SiteTheme> siteTheme = viewModel != null ? viewModel.getSiteTheme() : null;
            updateLiveDataRegistration(4, siteTheme);
            SiteTheme theme = siteTheme != null ? siteTheme.getValue() : null;
            // Without a theme the background becomes 0, a fully transparent color.
            this.webView.setBackgroundColor(theme != null ? theme.getContentBackgroundColor() : 0);
        }
        if ((flags & 0xE0L) != 0) {
            LiveData<JavaScriptCallbackPayload> webBridgeState = viewModel != null ? viewModel.getWebBridgeState() : null;
            // 0x20 and 0x40 only re-register field 5; the script runs only when the 0x80 bit from
            // field 5 itself is set.
            updateLiveDataRegistration(5, webBridgeState);
            JavaScriptCallbackPayload payload = webBridgeState != null ? webBridgeState.getValue() : null;
            // only an answer that came while this page is shown
            if ((flags & 0x80L) != 0 && payload != null) {
                this.webView.evaluateJavascript(payload.toScript(), null);
            }
        }
        // On the first pass this runs only if a view model is already set; otherwise it waits for
        // setVariable's 0x20. invalidateAll's 0x40 also lands here and loads the page content
        // again.
        if ((flags & 0x60L) != 0 && viewModel != null) {
            // a new page: its script and bridge, its content, its downloads, and the scroll position it was left at
            this.webView.getSettings().setJavaScriptEnabled(true);
            if (viewModel.getToolbarState().getValue() != null) {
                this.webView.addJavascriptInterface(viewModel.getToolbarState().getValue(), "interception");
            }
            WebContentData content = viewModel.getWebContentData();
            // Inline data is loaded with the request URL as its base, so relative links resolve
            // against it; with no data, the URL itself is fetched.
            if (content.getData() != null) {
                this.webView.loadDataWithBaseURL(content.getRequestUrl(), content.getData(), content.getMimeType(), content.getEncoding(), null);
            } else {
                this.webView.loadUrl(content.getRequestUrl());
            }
            this.webView.setDownloadListener(new DownloadRequestListener(viewModel.getUrlHandler()));
            this.webView.setScrollY(viewModel.getLoadCount());
            this.webView.getViewTreeObserver().addOnScrollChangedListener(new ScrollPositionListener(viewModel, this.webView));
        }
        if ((flags & 0x40L) != 0) {
            // The listener reads this.viewModel at refresh time, so it follows later view models
            // without being set again.
            this.refreshLayout.setOnRefreshListener(() -> {
                WebViewViewModel2 current = this.viewModel;
                if (current != null) {
                    current.reload();
                }
            });
            this.webView.setOnScrollChangeListener(new ScrollChangeListener(new ScreenHolder(this)));
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 0x40L;
        }
        requestRebind();
    }
}
