package app.splash;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.databinding.WebBrowserBaseBinding;
import app.databinding.WebRefreshBaseBinding;
import app.dialogs.VersionUtils;
import app.network.page.PageOptions;
import app.renvitro.MutableRenviTro;
import app.renvitro.RenviTroCreator;
import app.web.KgouiChromeClient;
import app.web.ModuleWebViewClient;

import edu.ksom.webmobile.R;

import welbemex.tordelor.activity.ModuleActivity;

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
        return R.layout.fragment_browser;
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

    /**
     * fragment_browser has back, forward, external and refresh buttons; fragment_browser_no_nav
     * (InternalPageFragment) has pull-to-refresh instead.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        if (view == null) {
            return null;
        }
        ViewDataBinding binding = DataBindingUtil.getBinding(view);
        if (binding instanceof WebBrowserBaseBinding) {
            webView = ((WebBrowserBaseBinding) binding).webView;
            bottomBarLoader = view.findViewById(R.id.urla_bottomBarLoader);
            view.findViewById(R.id.urla_action_back).setOnClickListener(v -> {
                if (webView.canGoBack()) webView.goBack();
            });
            view.findViewById(R.id.urla_action_forward).setOnClickListener(v -> {
                if (webView.canGoForward()) webView.goForward();
            });
            view.findViewById(R.id.urla_action_external).setOnClickListener(v ->
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(webView.getUrl()))));
            view.findViewById(R.id.urla_action_refresh).setOnClickListener(v -> webView.reload());
        } else {
            webView = ((WebRefreshBaseBinding) binding).webView;
            bottomBarLoader = view.findViewById(R.id.bottomBarLoader);
            swipeRefreshLayout = view.findViewById(R.id.pullToRefreshContainer);
            swipeRefreshLayout.setOnRefreshListener(this);
        }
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
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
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
