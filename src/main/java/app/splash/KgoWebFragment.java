/*
 * Hosts one module page in a web view: URLs given to it are normalised through RenviTroImpl
 * wrappers, loads run as ReloadTask jobs, and the action bar title and pull-to-refresh state
 * follow each page's options. onCreateView binds the web view, refresh layout and bottom loader,
 * then onViewCreated fills pageUrl from the "url" argument, applies web settings and installs
 * PostWebViewClient plus two JavaScript bridges. A swipe refresh picks a target from loadUrl,
 * pageUrl or the web view's own URL and hands it to loadPage, which starts the task and publishes
 * to NavbarBackgroundConfiguration whether the page is on the same site. Every RenviTroImpl here
 * comes from createRenviTro, which throws until RenviTroCreator has been initialised.
 */
package app.splash;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.dialogs.NavbarBackgroundConfiguration;
import app.dialogs.VersionUtils;
import app.renvitro.RenviTroCreator;
import app.renvitro.RenviTroImpl;
import app.renvitro.LinkInfo;
import app.renvitro.MutableRenviTro;
import app.network.page.PageOptions;
import app.navigation2.UrlNavigator;
import app.network.page.HttpHelper;
import app.site.SiteConfig;
import app.site.ThemeConfig;
import app.web.JavascriptBridge;
import app.web.KgouiChromeClient;
import app.web.PostWebViewClient;
import app.web.ValueBridge;
import edu.ksom.webmobile.R;

import welbemex.tordelor.activity.ModuleActivity;
import welbemex.tordelor.application.TordelorApplication;
import welbemex.tordelor.views.BottomBarLoader;
import welbemex.tordelor.webview.KgouiWebView;

public class KgoWebFragment extends BaseModuleFragment implements SwipeRefreshLayout.OnRefreshListener {
    public static final String logTag = KgoWebFragment.class.getSimpleName();
    /**
     * Created in onViewCreated only while an activity is attached; the same instance is passed to
     * the "interception" bridge and set as the web view's client.
     */
    public PostWebViewClient interceptClient;

    /**
     * The target URL to load into the activity webView.
     */
    public volatile String loadUrl;
    /**
     * Written by setFallbackUrl as the module form of a URL, or null for empty input.
     */
    public volatile String fallbackUrl;
    /**
     * Holds a scope type name, the current page's category, or a URL's module form, as chosen by
     * setCurrentUrl.
     */
    public volatile String currentUrl;

    /**
     * This is the current page URL the user is looking at.
     */
    public volatile String pageUrl;

    public volatile PageOptions pageOptions;
    public volatile boolean pendingLoad2;

    /**
     * All URL fields start null, so loadPage and onViewCreated fall back to the "url" argument and
     * then to SiteConfig.homeUrl.
     */
    public KgoWebFragment() {
        super();
        loadUrl = null;
        fallbackUrl = null;
        currentUrl = null;
        pageUrl = null;
    }

    @Override
    public String getViewModelKey() {
        // Fragments built with different "url" arguments get separate view model keys; a bundle
        // without "url" yields null, and no bundle yields the fixed key.
        if (getArguments() != null) {
            return getArguments().getString("url");
        }
        return "OKGoFragment";
    }

    @Override
    public void onModuleEvent(MutableRenviTro renviTro) {
        // Module events never force a reload.
        loadPage(renviTro, false);
    }

    /**
     * True only when pageUrl is set, a home URL is configured and SiteConfig counts the page's
     * module as the same site; loadPage and setPageUrl publish this to the navbar background
     * setting.
     */
    public boolean isPageValid() {
        RenviTroImpl pageRenviTro = createRenviTro(pageUrl);
        // createRenviTro returns null for a null pageUrl, but it throws first if RenviTroCreator is
        // not initialised.
        return pageUrl != null && pageRenviTro != null && SiteConfig.homeUrl != null && SiteConfig.isSameSite(pageRenviTro.getModule());
    }

    /**
     * Whether this fragment shows the site's home page (ModuleActivity finishes on back from it).
     */
    public boolean isHomePage() {
        RenviTroImpl pageRenviTro = createRenviTro(pageUrl);
        RenviTroImpl homeRenviTro = createRenviTro(SiteConfig.homeUrl);
        return pageRenviTro != null && homeRenviTro != null && pageRenviTro.getModule().equals(homeRenviTro.getModule());
    }

    public void loadPage(MutableRenviTro renviTro2, boolean force) {
        // A request arriving while a load is pending is dropped, not queued, and the navbar
        // background setting is left as it was.
        if (pendingLoad) {
            if (renviTro2 != null) {
                renviTro2.getModule();
            }

            return;
        }

        // With no RenviTro the current page reloads; pageUrl is filled only while still null,
        // first from the "url" argument and then from the home URL.
        if (renviTro2 == null) {
            if (this.pageUrl == null && getArguments() != null) {
                this.pageUrl = getArguments().getString("url");
                if (this.pageUrl == null) {
                    this.pageUrl = SiteConfig.homeUrl;
                }
            }
            RenviTroImpl pageRenviTro = createRenviTro(this.pageUrl);

            if (pageRenviTro != null) {
                // During a swipe refresh the layout already shows its own spinner, so the bottom
                // loader is shown only for remote modules outside a refresh.
                if (!swipeRefreshLayout.isRefreshing() &&
                        HttpHelper.isRemoteUrl(pageRenviTro.getModule())) {
                    FragmentActivity actTmp = getActivity();
                    if (actTmp instanceof ModuleActivity) {
                        ModuleActivity activity = (ModuleActivity) actTmp;
                        activity.showBottomLoader();
                    }
                }

                // Only this path passes force on; the explicit RenviTro path below never sets
                // forceReload.
                ReloadTask task = new ReloadTask(this, pendingUrl, pageRenviTro.getModule());
                task.forceReload = force;
                task.execute(true);
            }
        } else {
            (new ReloadTask(this, pendingUrl, renviTro2.getModule())).execute();
            // pageUrl is updated after the task is built, and the task takes its url straight from
            // renviTro2.
            this.pageUrl = renviTro2.getModule();
        }

        // Runs after either path, so it sees the pageUrl just assigned.
        NavbarBackgroundConfiguration.backgroundEnabled.setValue(isPageValid());
    }

    /**
     * Empty input clears loadUrl; a URL whose module is null leaves the previous value in place.
     * Example: setLoadUrl("") sets null, and onRefresh then falls back to pageUrl.
     */
    public void setLoadUrl(String url) {
        if (url == null || url.isEmpty()) {
            this.loadUrl = null;
            return;
        }
        RenviTroImpl renviTro2 = createRenviTro(url);
        if (renviTro2 != null && renviTro2.getModule() != null) {
            this.loadUrl = renviTro2.getModule();
        }
    }

    public void setFallbackUrl(String fallbackUrl) {
        if (fallbackUrl == null || fallbackUrl.isEmpty()) {
            this.fallbackUrl = null;
            return;
        }

        RenviTroImpl renviTro2 = createRenviTro(fallbackUrl);
        if (renviTro2 != null && renviTro2.getModule() != null) {
            this.fallbackUrl = renviTro2.getModule();
        }
    }

    /**
     * A scope type name is kept as is, except "current", which becomes the current page's
     * category, or stays "current" when there is no category; with pageUrl null, currentUrl keeps
     * its old value. Any other URL is stored in module form when that is non-null.
     */
    public void setCurrentUrl(String url) {
        RenviTroImpl renviTro2 = null;
        if (url == null || url.isEmpty()) {
            this.currentUrl = null;
            return;
        }
        if (LinkInfo.CONSTANTS.getSCOPE_TYPES().contains(url)) {
            if (url.equals("current")) {
                renviTro2 = createRenviTro(pageUrl);

                if (renviTro2 != null) {
                    if (renviTro2.getCategory() != null) {
                        this.currentUrl = renviTro2.getCategory();
                    } else {
                        this.currentUrl = url;
                    }
                }
            } else {
                this.currentUrl = url;
            }
        } else {
            // url is non-null here, so createRenviTro does not return null.
            RenviTroImpl renviTro = createRenviTro(url);
            if (renviTro.getModule() != null) {
                this.currentUrl = renviTro.getModule();
            }
        }
    }

    public void applyPageOptions(PageOptions options) {
        // The cast assumes the host is a ModuleActivity; only a detached fragment is handled, by
        // logging and returning.
        ModuleActivity activity = (ModuleActivity) getActivity();
        if (activity == null) {
            Log.w(logTag, "Activity is null when setting UI for page options.");
            return;
        }

        if (options != null) {
            // The enabled flag is mirrored into the layout's tag here and in the null-options
            // branch.
            swipeRefreshLayout.setEnabled(options.refreshEnabled);
            swipeRefreshLayout.setTag(options.refreshEnabled);

            ThemeConfig themeTmp = SiteConfig.getTheme();
            if (themeTmp != null) {
                activity.getToolbar().setTitleTextColor(themeTmp.titleColor);
            }

            if (activity.getSupportActionBar() != null) {
                // An empty options title falls back to the page title VersionUtils reads from the
                // web view.
                activity.getSupportActionBar().setTitle(
                        !TextUtils.isEmpty(options.title)
                                ? options.title
                                : VersionUtils.getPageTitle(this.webView));
            }
        } else {
            Log.e(logTag, "null options, check for title in tag");
            // The tag holds the title that onRefresh saved before reloading.
            if (webView.getTag() != null) {
                // A stored title tag with an empty action bar title is restored as the title, and the
                // tag is reset to "".
                if (activity.getSupportActionBar() != null && TextUtils.isEmpty(activity.getSupportActionBar().getTitle())) {
                    activity.getSupportActionBar().setTitle(this.webView.getTag().toString());
                    this.webView.setTag("");
                }
            }

            // Without options, pull-to-refresh is switched off.
            swipeRefreshLayout.setEnabled(false);
            swipeRefreshLayout.setTag(false);
        }
    }

    /**
     * Empty input clears pageUrl, and the navbar background is republished on every call, even
     * when pageUrl is unchanged.
     */
    public void setPageUrl(String url) {
        if (url == null || url.isEmpty()) {
            this.pageUrl = null;
        } else {
            RenviTroImpl renviTro2 = createRenviTro(url);
            if (renviTro2.getModule() != null) {
                this.pageUrl = renviTro2.getModule();
            }
        }

        NavbarBackgroundConfiguration.backgroundEnabled.setValue(isPageValid());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // A null view from the base class skips all binding.
        if (view == null) {
            return null;
        }
        this.webView = (KgouiWebView) view.findViewById(R.id.boringWebViewWV);
        this.swipeRefreshLayout = view.findViewById(R.id.pullToRefreshContainer);
        // The fragment is its own refresh listener, so a swipe gesture calls onRefresh.
        this.swipeRefreshLayout.setOnRefreshListener(this);
        ((KgouiWebView) this.webView).setParentSwipeRefreshLayout(swipeRefreshLayout);

        this.bottomBarLoader = view.findViewById(R.id.bottomBarLoader);

        // Lets the host call this fragment's options menu callbacks.
        setHasOptionsMenu(true);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (this.webView != null) {
            this.webView.stopLoading();
        }
        // Drops the web view's reference to the refresh layout together with the view;
        // onCreateView sets it again.
        if (this.webView != null) {
            ((KgouiWebView) this.webView).setParentSwipeRefreshLayout(null);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Stops the spinner so it does not stay visible while the fragment is paused.
        if (this.swipeRefreshLayout.isRefreshing()) {
            this.swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onRefresh() {
        // Cleared on every refresh attempt, including ones cancelled below for lack of network.
        UrlNavigator.isNavigationBlocked = false;
        // The network check is skipped when no context is attached.
        if (getContext() != null && !TordelorApplication.isNetworkConnected(getContext())) {
            Log.w(logTag, "no network, cancel onRefresh");
            this.swipeRefreshLayout.setRefreshing(false);
            return;
        }
        ModuleActivity activity = (ModuleActivity) getActivity();
        if (activity != null && activity.getSupportActionBar() != null) {
            // Stored as the web view's tag so applyPageOptions can restore the title if the reload
            // brings no options and leaves the title empty.
            CharSequence tmp = activity.getSupportActionBar().getTitle();
            if (tmp != null) {
                this.webView.setTag(tmp);
            }
        }

        String target;
        if (this.loadUrl != null) {
            target = this.loadUrl;
        } else if (this.pageUrl != null) {
            target = this.pageUrl;
        } else {
            target = this.webView.getUrl();
        }
        // An empty, invalid or data: target is replaced by the module of pageUrl, which is first
        // set to the home URL if null.
        if (TextUtils.isEmpty(target) || !URLUtil.isValidUrl(target) || URLUtil.isDataUrl(target)) {
            if (this.pageUrl == null) {
                this.pageUrl = SiteConfig.homeUrl;
            }
            RenviTroImpl pageRenviTro = createRenviTro(this.pageUrl);
            if (pageRenviTro != null) {
                target = pageRenviTro.getModule();
            }
        }
        MutableRenviTro renviTro2 = RenviTroCreator.create(target);
        // If the target's module is not a valid URL, the load retries with pageUrl; if that also
        // yields nothing, nothing loads and the spinner keeps its current state.
        if (renviTro2 != null && URLUtil.isValidUrl(((RenviTroImpl) renviTro2).getModule())) {
            loadPage(renviTro2, false);
        } else {
            renviTro2 = RenviTroCreator.create(this.pageUrl);
            if (renviTro2 != null) {
                loadPage(renviTro2, false);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        ModuleActivity activity = (ModuleActivity) getActivity();
        if (activity == null) {
            return;
        }
        // A leftover spinner is cleared on resume only while the fragment is visible and the
        // toolbar has no tag under R.string.refresh.
        if (isVisible() && activity.getToolbar().getTag(R.string.refresh) == null) {
            if (this.swipeRefreshLayout.isRefreshing()) {
                this.swipeRefreshLayout.setRefreshing(false);
            }
            isVisible();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // pageUrl is taken from the arguments only if it is not already set.
        if (this.getArguments() != null && this.pageUrl == null) {
            setPageUrl(this.getArguments().getString("url"));
        }
        if (getActivity() != null) {
            KgouiChromeClient.applyWebSettings(getActivity(), this.webView);
            // Without an activity, interceptClient keeps its previous value, which is what the
            // bridge and setWebViewClient below receive.
            this.interceptClient = new PostWebViewClient((ModuleActivity) getActivity());
        }

        //JavaScript bridge registration
        this.webView.addJavascriptInterface(new JavascriptBridge(this.interceptClient), "interception");
        // Scrollbars are drawn over the content inside the view's padding rather than taking space
        // beside it.
        this.webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        KgouiWebView kgouiWebView = (KgouiWebView) this.webView;
        // The field check means each KgouiWebView gets the "customQuery" bridge only once.
        if (kgouiWebView.customQueryBridge == null) {
            kgouiWebView.addJavascriptInterface(kgouiWebView.customQueryBridge = new ValueBridge(kgouiWebView, "customQuery"), "customQuery");
        }

        this.webView.setWebViewClient(this.interceptClient);
    }

    @Override
    public int getLayoutResId() {
        // The layout must contain boringWebViewWV, pullToRefreshContainer and bottomBarLoader for
        // onCreateView's lookups.
        return R.layout.fragment_kgo;
    }

    /**
     * Wraps the given url with the url providers of RenviTroCreator, which has to be initialised first.
     */
    private static RenviTroImpl createRenviTro(String url) {
        if (RenviTroCreator.getAppUrl == null || RenviTroCreator.getBaseUrl == null) {
            // The initialisation check comes before the null check, so even a null url throws
            // while RenviTroCreator is uninitialised.
            throw sneakyThrow(new Exception("RenviTroCreator.init() must be called before calling create()"));
        }
        if (url == null) {
            return null;
        }
        // The providers are read from RenviTroCreator on each call, so later changes to them apply
        // to new wrappers.
        return new RenviTroImpl(url, RenviTroCreator.getAppUrl, RenviTroCreator.getBaseUrl, RenviTroCreator.getApplicationId);
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site, and the cast is erased at run time,
        // so the original checked exception propagates unchanged; the return type lets callers
        // write "throw", which tells the compiler the path ends.
        throw (T) thrown;
    }
}
