package app.splash;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.dialogs.VersionUtils;
import app.navigation.PageOptions;
import app.renvitro.MutableRenviTro;
import app.renvitro.RenviTroCreator;
import app.web.KgouiChromeClient;
import app.web.ModuleWebViewClient;

import edu.ksom.webmobile.R;

import welbemex.tordelor.activity.ModuleActivity;
import welbemex.tordelor.webview.KgouiWebView;

/**
 * In-app browser for pages outside the site's modules (opened by UrlOpenTask and AuthLoader).
 * PageLoader loads the fetched page into webView. Links go through ModuleWebViewClient, which
 * keeps the opening URL's "_renvitro_nativebrowser" value on them so they stay in this browser.
 */
public class BrowserFragment extends BaseModuleFragment implements SwipeRefreshLayout.OnRefreshListener {

    public static final String TAG = BrowserFragment.class.getSimpleName();

    public PageOptions pageOptions;

    public static BrowserFragment newInstance(String url) {
        BrowserFragment fragment = new BrowserFragment();
        Bundle args = new Bundle();
        args.putString("url", url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_kgo;
    }

    @Override
    public String getViewModelKey() {
        return getArguments() != null ? getArguments().getString("url") : TAG;
    }

    /**
     * Null reloads the current page (going back to this fragment), a URL is loaded in place.
     */
    @Override
    public void onModuleEvent(MutableRenviTro update) {
        if (update == null) {
            webView.reload();
        } else {
            webView.loadUrl(update.getModule());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        if (view == null) {
            return null;
        }
        webView = view.findViewById(R.id.boringWebViewWV);
        swipeRefreshLayout = view.findViewById(R.id.pullToRefreshContainer);
        swipeRefreshLayout.setOnRefreshListener(this);
        ((KgouiWebView) webView).setParentSwipeRefreshLayout(swipeRefreshLayout);
        bottomBarLoader = view.findViewById(R.id.bottomBarLoader);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getActivity() != null) {
            KgouiChromeClient.applyWebSettings(getActivity(), webView);
        }
        MutableRenviTro url = getArguments() != null ? RenviTroCreator.create(getArguments().getString("url")) : null;
        webView.setWebViewClient(new ModuleWebViewClient(this, url != null ? url.getStringValue("_renvitro_nativebrowser") : null));
    }

    @Override
    public void onRefresh() {
        webView.reload();
    }

    /**
     * Called by ModuleWebViewClient when a page has loaded: ends the refresh and the loader, and
     * titles the page unless the page options name one.
     */
    public void handlePageFinished() {
        swipeRefreshLayout.setRefreshing(false);
        ModuleActivity activity = (ModuleActivity) getActivity();
        if (activity == null) {
            return;
        }
        activity.hideBottomLoader();
        if (activity.getSupportActionBar() != null) {
            activity.getSupportActionBar().setTitle(pageOptions != null && !TextUtils.isEmpty(pageOptions.title)
                    ? pageOptions.title : VersionUtils.getPageTitle(webView));
        }
    }
}
