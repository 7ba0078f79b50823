/*
 * Rebuilds the navigation drawer of a HostActivity from a menu model, an optional search header,
 * the theme, a search hint and an optional footer. The search header and footer views are kept on
 * the activity and reused when the drawer list already holds them, so running this again restyles
 * or hides them instead of adding copies. It ends by setting a fresh NavMenuAdapter, enabling the
 * drawer indicator and setting the drawer lock mode to 0. Any throwable, including the checked
 * Exception thrown when RenviTroCreator is not set up, is rethrown unchanged through sneakyThrow.
 */
package app.activity;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;

import app.utils.AppExtensionsKt;
import app.preferences.AppPreferences;
import app.dialogs.SimpleWebViewClient;
import app.renvitro.RenviTroCreator;
import app.renvitro.RenviTroImpl;
import api.sequencer.MenuFooter;
import app.menu.MenuModel;
import app.menu.MenuHeader;
import app.navigation2.NavMenuAdapter;
import app.site.ThemeConfig;
import edu.ksom.webmobile.R;

public final class UpdateNavMenuTask implements Runnable
{
    public final HostActivity activity;
    public final MenuModel menuData;
    public final MenuHeader searchUrl;
    public final ThemeConfig theme;
    public final SpannableStringBuilder searchHint;
    public final MenuFooter footerData;

    public UpdateNavMenuTask(final HostActivity activity, final MenuModel menuData, final MenuHeader searchUrl, final ThemeConfig theme, final SpannableStringBuilder searchHint, final MenuFooter footerData) {
        this.activity = activity;
        this.menuData = menuData;
        this.searchUrl = searchUrl;
        this.theme = theme;
        this.searchHint = searchHint;
        this.footerData = footerData;
    }

    @Override
    public final void run() {
        try {
            final HostActivity hostActivity = this.activity;
            final MenuModel menuModel = this.menuData;
            final MenuHeader searchUrl = this.searchUrl;
            final ThemeConfig themeConfig = this.theme;
            final SpannableStringBuilder spannableStringBuilder = this.searchHint;
            final MenuFooter footer = this.footerData;

            // The toolbar's navigation icon is cleared when the menu has no items and restored
            // otherwise. An empty item list still builds the rest of the drawer.
            if (menuModel.getItems().isEmpty()) {
                hostActivity.getToolbar().clearNavigationIcon();
            } else {
                hostActivity.getToolbar().restoreNavigationIcon();
            }

            // A blank description leaves the toolbar's current content description in place.
            if (!TextUtils.isEmpty(menuModel.getNavigationDescription())) {
                Toolbar toolbar = hostActivity.toolbar;
                if (toolbar != null) {
                    toolbar.setNavigationContentDescription(menuModel.getNavigationDescription());
                }
            }

            if (searchUrl != null) {
                // The header is inflated and added only when there is no search view yet or the
                // list has no header views. Otherwise the existing view is restyled in place.
                if (hostActivity.searchView == null || hostActivity.leftDrawerList.getHeaderViewsCount() < 1) {

                    hostActivity.searchView = (SearchView) LayoutInflater.from(hostActivity).inflate(R.layout.navmenu_search_view, null);
                    hostActivity.leftDrawerList.addHeaderView(hostActivity.searchView);
                }

                AppExtensionsKt.setSearchIconColor(hostActivity.searchView, themeConfig.menuTextColor);
                final EditText editText = hostActivity.searchView.findViewById(R.id.search_src_text);
                editText.setBackgroundColor(themeConfig.menuBackgroundColor);
                editText.setTextColor(themeConfig.menuTextColor);
                final ImageView imageView = hostActivity.searchView.findViewById(R.id.search_close_btn);
                imageView.getDrawable().setColorFilter(new PorterDuffColorFilter(themeConfig.menuTextColor, PorterDuff.Mode.MULTIPLY));
                editText.setHintTextColor(themeConfig.menuTextColor);
                editText.setTextSize(themeConfig.menuTextSize);
                hostActivity.searchView.setBackground(new ColorDrawable(themeConfig.menuBackgroundColor));
                final Object o = new ForegroundColorSpan(themeConfig.menuTextColor);
                // The hint must be at least as long as the placeholder text, or setSpan throws.
                // The span colours exactly the placeholder part of the hint.
                spannableStringBuilder.setSpan(o, 0, searchUrl.placeholder.length(), 33);
                hostActivity.searchView.setQueryHint(spannableStringBuilder);
                // A new query listener is set on each run, so searches use the current search
                // header.
                hostActivity.searchView.setOnQueryTextListener(new SearchQueryListener(hostActivity, searchUrl));
                hostActivity.searchView.setVisibility(0);
            } else if (hostActivity.leftDrawerList.getHeaderViewsCount() > 0) {
                hostActivity.searchView.setVisibility(8);
            }

            // A footer is shown only when it has HTML or site text. Otherwise the else branch
            // hides any footer view from an earlier run.
            if (footer != null && (!TextUtils.isEmpty(footer.getHtml()) || !TextUtils.isEmpty(footer.getSiteText()))) {
                if (hostActivity.footerView != null && hostActivity.leftDrawerList.getFooterViewsCount() >= 1) {
                    // Already in list, no need to add again
                    hostActivity.footerView.setVisibility(View.VISIBLE);
                } else {

                    // Site text wins over HTML. When both are present, the TextView footer is
                    // built and the HTML is ignored.
                    if (!TextUtils.isEmpty(footer.getSiteText())){


                        hostActivity.footerView = LayoutInflater.from(hostActivity).inflate(R.layout.navmenu_new_footer, (ViewGroup)null);

                        // A site URL makes the footer clickable. The link is stored as the view's
                        // tag and a MenuClickListener is attached to it.
                        if (!TextUtils.isEmpty(footer.getSiteUrl())){
                            ((TextView)hostActivity.footerView).setTextColor(themeConfig.menuTextColor);
                            hostActivity.footerView.setClickable(true);
                            final View footerView = hostActivity.footerView;
                            final String footerUrl = footer.getSiteUrl();
                            // Creating the link needs the base URLs that RenviTroCreator stores.
                            // Without them a checked Exception is thrown, and the surrounding
                            // catch passes it on through sneakyThrow.
                            if (RenviTroCreator.getAppUrl == null || RenviTroCreator.getBaseUrl == null) {
                                throw new Exception("RenviTroCreator.init() must be called before calling create()");
                            }
                            RenviTroImpl tag = null;
                            if (footerUrl != null) {
                                tag = new RenviTroImpl(footerUrl, RenviTroCreator.getAppUrl, RenviTroCreator.getBaseUrl, RenviTroCreator.getApplicationId);
                            }
                            footerView.setTag(tag);
                            hostActivity.footerView.setOnClickListener((View.OnClickListener)new MenuClickListener(hostActivity));
                        } else {
                            final TextView textView = (TextView)hostActivity.footerView;
                            textView.setTextColor(themeConfig.menuTextColor);
                            hostActivity.footerView.setClickable(false);
                        }

                        ((TextView)hostActivity.footerView).setText(Html.fromHtml(footer.getSiteText(), 63));


                    } else {


                        hostActivity.footerView = LayoutInflater.from(hostActivity).inflate(R.layout.navmenu_footer, (ViewGroup)null);
                        hostActivity.footerView.setClickable(false);
                        // The HTML footer is a WebView with software rendering, no cache and the
                        // app's user agent. It loads the footer HTML against the app base URL, so
                        // relative links in it resolve against that URL.
                        final WebView webView = (WebView)hostActivity.footerView;
                        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
                        webView.getSettings().setUserAgentString(AppPreferences.getUserAgent());
                        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
                        webView.setWebViewClient(new SimpleWebViewClient());
                        ((WebView)hostActivity.footerView).loadDataWithBaseURL(AppPreferences.getBaseUrl(), footer.getHtml(), "text/html", "utf-8", (String)null);
                        hostActivity.footerView.setBackgroundColor(themeConfig.menuBackgroundColor);

                        // The footer height is scaled by screen density and then truncated. For
                        // example, density 2.0 times height 60 gives 120.
                        final Float value = hostActivity.getResources().getDisplayMetrics().density * footer.getHeight();
                        final AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(-1, value.intValue());
                        hostActivity.footerView.setLayoutParams(layoutParams);

                    }

                    // The footer is added to the list only when it was newly inflated. The reuse
                    // branch above only makes it visible again.
                    hostActivity.leftDrawerList.addFooterView(hostActivity.footerView);
                }
            } else {
                final View footerView2 = hostActivity.footerView;
                if (footerView2 != null) {
                    footerView2.setVisibility(View.GONE);
                }
            }

            // Without a theme header logo, the menu's header image is loaded as a square of 44
            // converted through the display metrics, and it is delivered to the activity's nav
            // icon callback.
            if (themeConfig.headerLogo == null) {
                final int value2 = (int)TypedValue.applyDimension(1, 44.0f, hostActivity.getResources().getDisplayMetrics());
                final com.squareup.picasso.RequestCreator request = com.squareup.picasso.Picasso.get().load(menuModel.getHeaderUrl().getModule());
                request.resize(value2, value2);
                request.into(hostActivity.navIconCallback);
            }

            // A new adapter is built on every run, so the list always reflects this menu model.
            hostActivity.leftDrawerList.setAdapter((android.widget.ListAdapter)new NavMenuAdapter(menuModel, true));

            final androidx.appcompat.app.ActionBarDrawerToggle drawerToggle = hostActivity.drawerToggle;
            // Turns the drawer indicator on once; it then shows the open or close description.
            if (!drawerToggle.isDrawerIndicatorEnabled()) {
                drawerToggle.setDrawerIndicatorEnabled(true);
            }

            // The options menu is rebuilt and the drawer lock mode is set after the list is ready.
            hostActivity.supportInvalidateOptionsMenu();
            hostActivity.drawerLayout.setDrawerLockMode(0);
            if (hostActivity.searchView != null) {
                // The search view's minimum height is taken from a dimension attribute in the
                // activity's theme, which defaults to 0 when the attribute is missing.
                final int value3 = (int)hostActivity.getTheme().obtainStyledAttributes(new int[] { 16843499 }).getDimension(0, 0.0f);
                hostActivity.searchView.setMinimumHeight(value3);
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
