/*
 * Picks the fragment that will display a loaded page and hands it to PageLoader.showPage. Urls
 * without the external flag open in a KgoWebFragment; external ones open in a BrowserFragment
 * unless url.isSupportedScheme accepts "_renvitro_nativebrowser", where internal_page selects an
 * InternalPageFragment and other values reuse a KgoWebFragment when the current web fragment shows
 * a page on the same host, falling back to BrowserFragment. The response's Referer becomes the
 * fragment's pendingUrl except on the plain browser path.
 */
package app.navigation2;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import app.renvitro.RenviTroCreator;
import app.renvitro.RenviTroImpl;
import app.renvitro.MutableRenviTro;
import app.network.page.PageOptions;
import app.splash.BaseModuleFragment;
import app.splash.BrowserFragment;
import app.splash.InternalPageFragment;
import app.splash.KgoWebFragment;

import okhttp3.Headers;

import welbemex.tordelor.activity.ModuleActivity;

public final class UrlOpenTask implements Runnable {
    public final ModuleActivity activity;
    public final PageOptions pageOptions;
    public final Headers headers;
    public final MutableRenviTro url;
    public final String[] pageData;

    public UrlOpenTask(ModuleActivity moduleActivity, PageOptions pageOptions, Headers headers, MutableRenviTro mutableRenviTro, String[] strArr) {
        this.activity = moduleActivity;
        this.pageOptions = pageOptions;
        this.headers = headers;
        this.url = mutableRenviTro;
        this.pageData = strArr;
    }

    @Override
    public final void run() {
        try {
            ModuleActivity moduleActivity = this.activity;
            PageOptions pageOptions = this.pageOptions;
            Headers headers = this.headers;
            MutableRenviTro url = this.url;
            String[] pageData = this.pageData;
            // Headers.get returns null when Referer is absent, and that null is what pendingUrl
            // receives.
            String referer = headers.get("Referer");
            String tag = PageLoader.TAG;
            BaseModuleFragment baseModuleFragment;
            // Each branch passes the module url to its fragment in a "url" argument, either
            // directly or through BrowserFragment.newInstance.
            if (!url.hasFlag("external")) {
                String module = url.getModule();
                KgoWebFragment kgoWebFragment = new KgoWebFragment();
                baseModuleFragment = kgoWebFragment;
                Bundle bundle = new Bundle();
                bundle.putString("url", module);
                baseModuleFragment.setArguments(bundle);
                // pageOptions travel on the fragment field, not in the bundle.
                kgoWebFragment.pageOptions = pageOptions;
                baseModuleFragment.pendingUrl = referer;
            } else if (!url.isSupportedScheme("_renvitro_nativebrowser")) {
                baseModuleFragment = BrowserFragment.newInstance(url.getModule());
            } else {
                // Only the exact value internal_page selects the internal fragment; any other
                // value, or none, goes to the same-host check.
                boolean internalPage = "internal_page".equals(url.getStringValue("_renvitro_nativebrowser"));
                baseModuleFragment = null;
                if (internalPage) {
                    url.getModule();
                    String module4 = url.getModule();
                    InternalPageFragment internalPageFragment = new InternalPageFragment();
                    baseModuleFragment = internalPageFragment;
                    Bundle bundle3 = new Bundle();
                    bundle3.putString("url", module4);
                    baseModuleFragment.setArguments(bundle3);
                    internalPageFragment.pageOptions = pageOptions;
                } else {
                    BaseModuleFragment currentFragment = moduleActivity.currentFragment();
                    // Same-host reuse is tried only when the current fragment is a KgoWebFragment;
                    // otherwise baseModuleFragment stays null and the browser fallback runs.
                    if (currentFragment instanceof KgoWebFragment) {
                        String pageUrl = ((KgoWebFragment) currentFragment).pageUrl;
                        // Throws if RenviTroCreator was not initialised, even when pageUrl is null.
                        if (RenviTroCreator.getAppUrl == null || RenviTroCreator.getBaseUrl == null) {
                            throw new Exception("RenviTroCreator.init() must be called before calling create()");
                        }
                        RenviTroImpl currentUrl;
                        if (pageUrl == null) {
                            currentUrl = null;
                        } else {
                            kotlin.jvm.functions.Function0<String> appUrlProvider = RenviTroCreator.getAppUrl;
                            if (appUrlProvider == null) {
                                kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("getAppUrl");
                                throw null;
                            }
                            kotlin.jvm.functions.Function0<String> baseUrlProvider = RenviTroCreator.getBaseUrl;
                            if (baseUrlProvider == null) {
                                kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("getBaseUrl");
                                throw null;
                            }
                            kotlin.jvm.functions.Function0<String> applicationIdProvider = RenviTroCreator.getApplicationId;
                            if (applicationIdProvider == null) {
                                kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("getApplicationId");
                                throw null;
                            }
                            currentUrl = new RenviTroImpl(pageUrl, appUrlProvider, baseUrlProvider, applicationIdProvider);
                        }
                        // Example: when both modules parse to the same host, the new page opens in
                        // a fresh KgoWebFragment; different hosts, a null host for the new url, or
                        // an empty current module leave the fallback.
                        if (currentUrl != null && !TextUtils.isEmpty(currentUrl.getModule())) {
                            String host = Uri.parse(currentUrl.getModule()).getHost();
                            String host2 = Uri.parse(url.getModule()).getHost();
                            if (host2 != null && host2.equals(host)) {
                                String module5 = url.getModule();
                                KgoWebFragment kgoWebFragment2 = new KgoWebFragment();
                                baseModuleFragment = kgoWebFragment2;
                                Bundle bundle4 = new Bundle();
                                bundle4.putString("url", module5);
                                baseModuleFragment.setArguments(bundle4);
                                kgoWebFragment2.pageOptions = pageOptions;
                                url.getModule();
                            }
                        }
                    }
                }
                // Fallback for every case above that produced no fragment.
                if (baseModuleFragment == null) {
                    url.getModule();
                    baseModuleFragment = BrowserFragment.newInstance(url.getModule());
                }
                baseModuleFragment.pendingUrl = referer;
            }
            // FragmentCallback posts this task to the UI thread, so the fragment is shown from
            // there.
            PageLoader.showPage(moduleActivity, url, baseModuleFragment, pageData);
        } catch (Throwable error) {
            // Checked exceptions from the init guard leave run() unchanged through rethrow.
            throw rethrow(error);
        }
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
