/*
 * Abstract binding base for the pull-to-refresh web screen. It takes the web view, bottom loader
 * and refresh container, but keeps only the web view and a SplashState.
 */
package app.databinding;

import android.view.View;

public abstract class WebRefreshBaseBinding extends androidx.databinding.ViewDataBinding {
    public app.splash.SplashState mViewModel;
    public final android.webkit.WebView webView;

    public WebRefreshBaseBinding(Object bindingComponent, View root, int localFieldCount
        , android.webkit.WebView webView
        , welbemex.tordelor.views.BottomBarLoader bottomBarLoader
        , androidx.swiperefreshlayout.widget.SwipeRefreshLayout pullToRefreshContainer
        ) {
        super(bindingComponent, root, localFieldCount);
        this.webView = webView;
    }
}
