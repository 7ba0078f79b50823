/*
 * Abstract binding base for the browser screen. The constructor is handed four action buttons, the
 * bottom loader, the bottom menu and the web view, but it stores only the web view, alongside a
 * SplashState that implementations bind to it.
 */
package app.databinding;

import android.view.View;

public abstract class WebBrowserBaseBinding extends androidx.databinding.ViewDataBinding {
    public app.splash.SplashState mViewModel;
    public final android.webkit.WebView webView;

    public WebBrowserBaseBinding(Object bindingComponent, View root, int localFieldCount
        , android.widget.ImageButton urlaActionBack
        , android.widget.ImageButton urlaActionExternal
        , android.widget.ImageButton urlaActionForward
        , android.widget.ImageButton urlaActionRefresh
        , welbemex.tordelor.views.BottomBarLoader urlaBottomBarLoader
        , android.widget.LinearLayout urlaBottomMenu
        , android.webkit.WebView webView
        ) {
        super(bindingComponent, root, localFieldCount);
        this.webView = webView;
    }
}
