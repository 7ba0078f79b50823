/*
 * Abstract base for web layouts that holds the SplashState view model field and the mapped web
 * view for subclasses such as PullRefreshWebBinding to bind.
 */
package app.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.splash.SplashState;

import welbemex.tordelor.views.BottomBarLoader;
import welbemex.tordelor.webview.KgouiWebView;

public abstract class WebViewBinding extends ViewDataBinding {

    // variables
    public SplashState viewModel;
    // views
    public final KgouiWebView webView;

    /**
     * Of the three views passed in, only the web view is kept; the loader and refresh container
     * are accepted and not stored.
     */
    public WebViewBinding(Object bindingComponent, View root, int localFieldCount
            , KgouiWebView webView
            , BottomBarLoader bottomBarLoader, SwipeRefreshLayout pullToRefreshContainer
    ) {
        super(bindingComponent, root, localFieldCount);
        this.webView = webView;
    }

}
