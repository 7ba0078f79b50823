/*
 * Acts on a message a web page sent, chosen by the message's description and action. run() first
 * drops the message when the client reports the fragment's web view as stale. Page state changes
 * copy five string values into SiteConfig, navigation back requests block navigation and go back,
 * console log messages are only read, and any other description builds a WebBridgeHandler,
 * publishes it as the client's pending load under its lock and executes it.
 */
package app.navigation2;

import android.webkit.WebViewClient;

import app.renvitro.LinkInfo;
import app.renvitro.MutableRenviTro;
import app.site.SiteConfig;
import app.splash.BaseModuleFragment;
import app.splash.KgoWebFragment;
import app.web.TordelorWebViewClient;
import app.webbridge.handlers.WebBridgeHandler;

import welbemex.tordelor.activity.ModuleActivity;

public final class WebNavigationTask implements Runnable {
    public final WebViewClient webViewClient;
    public final MutableRenviTro renviTro;
    public final KgoWebFragment fragment;

    public WebNavigationTask(WebViewClient webViewClient, MutableRenviTro mutableRenviTro, KgoWebFragment kgoWebFragment) {
        this.webViewClient = webViewClient;
        this.renviTro = mutableRenviTro;
        this.fragment = kgoWebFragment;
    }

    @Override
    public final void run() {
        WebViewClient webViewClient = this.webViewClient;
        LinkInfo renviTro = this.renviTro;
        BaseModuleFragment baseModuleFragment = this.fragment;
        // Assumes the client is a TordelorWebViewClient; any other client throws ClassCastException.
        TordelorWebViewClient tordelorWebViewClient = (TordelorWebViewClient) webViewClient;
        if (tordelorWebViewClient.isStaleView(baseModuleFragment.webView)) {
            return;
        }
        String description = renviTro.getDescription();
        // A message without a description is ignored; a null action only stops the branches that
        // need one.
        if (description == null) {
            return;
        }
        String action = renviTro.getAction();
        // A String switch compares with equals and throws on null, which the check above rules
        // out.
        switch (description) {
            case "page":
                // Only the exact action /statechange updates the SiteConfig values; other page
                // actions do nothing.
                if (action == null || !action.equals("/statechange")) {
                    break;
                }
                SiteConfig.setStateHash(renviTro.getStringValue("statehash"));
                SiteConfig.setNavigationMenuId(renviTro.getStringValue("navigationMenuAPIState"));
                SiteConfig.setUserMenuId(renviTro.getStringValue("userMenuAPIState"));
                SiteConfig.setSiteConfigApiHash(renviTro.getStringValue("siteConfigAPIState"));
                SiteConfig.setUnreadMessageCount(renviTro.getStringValue("unreadMessageCountState"));
                break;
            case "console":
                if (action != null && action.equals("/log")) {
                    String stringValue = renviTro.getStringValue("message");
                    if (stringValue != null) {
                        stringValue.isEmpty();
                    }
                }
                break;
            case "navigation":
                if (action != null && action.equals("/back")) {
                    ModuleActivity activity = PageLoader.getActivity(tordelorWebViewClient.activityRef);
                    if (activity != null) {
                        // Set only when an activity is available, and before navigateBack is
                        // called.
                        UrlNavigator.isNavigationBlocked = true;
                        UrlNavigator.navigateBack(activity);
                    }
                }
                break;
            default:
                // Other descriptions need a live activity; without one the message is dropped.
                ModuleActivity activity2 = PageLoader.getActivity(tordelorWebViewClient.activityRef);
                if (activity2 != null) {
                    WebBridgeHandler create = WebBridgeHandler.create(renviTro, activity2, activity2);
                    // pendingLoad is written while holding TordelorWebViewClient.LOCK, and execute
                    // runs after the lock is released.
                    synchronized (TordelorWebViewClient.LOCK) {
                        TordelorWebViewClient.pendingLoad = create;
                    }
                    create.execute();
                }
                break;
        }
    }
}
