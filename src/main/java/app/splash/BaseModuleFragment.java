package app.splash;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.databinding.ViewDataBinding;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import androidx.appcompat.app.ActionBar;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import app.utils.AppExtensionsKt;
import app.site.SiteConfig;
import app.site.ThemeConfig;
import network.NetworkMonitor;
import app.dialogs.NavbarBackgroundConfiguration;
import app.renvitro.MutableRenviTro;
import app.web.CustomViewChromeClient;
import app.web.JavascriptBridge;

import edu.ksom.webmobile.R;

import welbemex.tordelor.activity.ModuleActivity;
import welbemex.tordelor.application.TordelorApplication;
import welbemex.tordelor.views.BottomBarLoader;

/**
 * Base for module fragments that show a WebView. Subclasses supply the layout, view-model key and
 * module-event handling. They must assign webView before onViewCreated runs, because it uses it without a
 * null check.
 */
public abstract class BaseModuleFragment extends Fragment {

    public static final String TAG = BaseModuleFragment.class.getSimpleName();

    public WebView webView;

    public CustomViewChromeClient webChromeClient;
    public BottomBarLoader bottomBarLoader;
    public NetworkMonitor session;
    public SwipeRefreshLayout swipeRefreshLayout;

    public boolean pendingLoad = false;
    public String pendingUrl = null;

    public int animationDuration;

    public abstract int getLayoutResId();
    public abstract String getViewModelKey();
    public abstract void onModuleEvent(MutableRenviTro update);

    public void dispatchPageEvent(final String eventName) {
        if (isVisible() && webView != null) {
            // The event neither bubbles nor can be cancelled. It is dispatched on window, where
            // pageshow and pagehide listeners are normally registered.
            String dispatchJs = "var evt = document.createEvent('Event');\n" +
                    "evt.initEvent('" + eventName + "', false, false);\n" +
                    "window.dispatchEvent(evt);";
            webView.evaluateJavascript(dispatchJs, null);
        }
    }

    /**
     * Returns without changes when the host is not a ModuleActivity, the activity has no support
     * action bar, or theme is null. With an icon, the icon is drawn centered over a rectangle in
     * the toolbar color. Without one, only the color is used.
     */
    public final void applyThemeToToolbar(Bitmap icon, ThemeConfig theme) {
        // get ModuleActivity
        FragmentActivity ia = getActivity();
        if (!(ia instanceof ModuleActivity)) {
            return;
        }
        ModuleActivity moduleActivity = (ModuleActivity) ia;
        // get action bar from activity
        ActionBar actionBar = moduleActivity.getSupportActionBar();
        if (actionBar == null) {
            return;
        }
        // confirm site theme parameters were read
        if (theme == null) {
            return;
        }

        if (icon != null) {
            // add bitmap icon inside layered image
            Drawable iconDrawable = new BitmapDrawable(getResources(), icon);
            ((BitmapDrawable) iconDrawable).setGravity(Gravity.CENTER);

            // show theme color background behind the icon
            ShapeDrawable background = new ShapeDrawable(new RectShape());
            Paint paint = background.getPaint();
            paint.setColor(theme.toolbarColor);
            // combine into layer drawable
            Drawable[] layerDrawables = new Drawable[] { background, iconDrawable };
            // LayerDrawable draws in array order, so the background must come first to stay behind
            // the icon.
            actionBar.setBackgroundDrawable(new LayerDrawable(layerDrawables));
        } else {
            // set plain color
            actionBar.setBackgroundDrawable(new ColorDrawable(theme.toolbarColor));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        // Used by the refresh button to decide between reloading and only spinning.
        session = TordelorApplication.instance.connectionMonitor;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle inState) {
        // ensure activity is ready for switching content
        FragmentActivity ia = getActivity();
        // Returns no view when any of these is missing, so the navbar observers are not registered
        // in that case.
        if (ia == null || inflater == null || container == null) {
            return null;
        }

        ViewModelProvider vmProvider = new ViewModelProvider(ia);
        SplashState state = vmProvider.get(getViewModelKey(), SplashState.class);

        // pass in and data bind view model, using the lifecycle owner of an enclosing binding if any
        final Context context = container.getContext();
        ViewDataBinding parentBinding = DataBindingUtil.findBinding(container);
        final View fragmentView = AppExtensionsKt.inflateBoundView(
                context, getLayoutResId(), state, container, parentBinding != null ? parentBinding.getLifecycleOwner() : null);

        // observe navbar background changes
        NavbarBackgroundConfiguration.backgroundImageMediator.observe(getViewLifecycleOwner(), new BitmapObserver(this));
        // Each observer combines its new value with the current value of the other source, so the
        // icon and theme stay paired whichever changes.
        NavbarBackgroundConfiguration.backgroundRequests.observe(getViewLifecycleOwner(), new ColorSchemeObserver(this));
        NavbarBackgroundConfiguration.backgroundEnabledMediator.observe(getViewLifecycleOwner(), new ActionBarVisibilityObserver(this));
        return fragmentView;
    }

    @Override
    public void onDestroyView() {
        // marks the lifecycle call as handled
        super.onDestroyView();
        if (webView != null) {
            webView.stopLoading();
        }
    }

    @Override
    public void onDestroy() {
        // marks the lifecycle call as handled
        super.onDestroy();
        if(webView != null){
            webView.destroy();
        }
    }

    @Override
    public void onPause() {
        // marks the lifecycle call as handled
        super.onPause();
        if (webView != null) {
            // Paired with the pageshow sent on resume, so the page sees a matching hide and show.
            webView.onPause();
            // trigger a pagehide to notify the page it is not visible
            dispatchPageEvent("pagehide");
        }
    }

    @Override
    public void onResume() {
        // marks the lifecycle call as handled
        super.onResume();
        if (webView != null) {
            // pageshow and the intercept header script run only when isVisible() holds. The loader below
            // is hidden even when there is no WebView.
            webView.onResume();
            if (isVisible()) {
                // trigger a pageshow to notify the page is active
                dispatchPageEvent("pageshow");

                // The intercept header script is injected only for KgoWebFragment, and again on
                // every resume.
                if (this instanceof KgoWebFragment) {
                    webView.evaluateJavascript(JavascriptBridge.getInterceptHeader(), null);
                }
            }
        }

        // Because we want to view this page we want to make sure the loader is hidden
        FragmentActivity ia = getActivity();
        if (ia instanceof ModuleActivity) {
            ((ModuleActivity) ia).findViewById(R.id.module_loading_indicator).setVisibility(View.GONE);
        }
    }

    @Override
    public void onViewCreated(final View view, Bundle inState) {
        if (view == null) {
            return;
        }

        // attach custom chrome client
        webChromeClient = new CustomViewChromeClient((ModuleActivity) getActivity());
        // The cast requires the host to be a ModuleActivity; any other activity type throws
        // ClassCastException.
        webView.setWebChromeClient(webChromeClient);

        // load updated animation specific values
        animationDuration = getResources().getInteger(
                android.R.integer.config_shortAnimTime);

        // With no theme, the WebView keeps its default background.
        ThemeConfig theme = SiteConfig.getTheme();
        if (theme != null) {
            // set the webview background to the site's background setting
            webView.setBackgroundColor(theme.backgroundColor);
        }

        // The toolbar's refresh tag is cleared each time a view is created here.
        if (getActivity() != null) {
            ((ModuleActivity) getActivity()).getToolbar().setTag(R.string.refresh, null);
        }

        // if this fragment has a bottom bar loader, update its behavior
        if (bottomBarLoader != null) {
            // The application keeps the loader of the most recently created fragment that has one.
            TordelorApplication application = TordelorApplication.instance;
            if (bottomBarLoader != null) {
                application.bottomBarLoader = bottomBarLoader;
            }
            // The loader starts hidden and in Offline mode.
            bottomBarLoader.setVisibility(View.GONE);
            bottomBarLoader.setIndicatorMode(BottomBarLoader.IndicatorMode.Offline);
            // configure refresh button to check again before issuing reload
            bottomBarLoader.setRefreshButtonListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // reload if connectivity is good
                    if (session.isConnected()) {
                        // Reloads only when connected. Otherwise the spin below is the only
                        // feedback and nothing is reloaded.
                        webView.reload();
                        return;
                    }

                    // animate the button on a full spin
                    ObjectAnimator animation = ObjectAnimator.ofFloat(
                            bottomBarLoader.findViewById(R.id.bottomBarRefreshButton),
                            "rotation",
                            0f, 360f);
                    // The full 0 to 360 degree turn takes the platform short animation time.
                    animation.setDuration(animationDuration);
                    animation.start();
                }
            });
        }
    }
}
