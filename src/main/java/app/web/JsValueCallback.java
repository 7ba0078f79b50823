/*
 * Receives the result of a JavaScript evaluation. When that result is a network url and the
 * activity's current fragment is a KgoWebFragment, it parses the url into a RenviTroImpl using
 * RenviTroCreator's static settings and hands the module and category to that fragment. The
 * activity is reached through the owning client's activity reference, so a gone activity simply
 * drops the result.
 */
package app.web;

import android.util.Log;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;

import app.renvitro.RenviTroCreator;
import app.renvitro.RenviTroImpl;
import app.navigation2.PageLoader;
import app.splash.BaseModuleFragment;
import app.splash.KgoWebFragment;

import welbemex.tordelor.activity.ModuleActivity;

public final class JsValueCallback implements ValueCallback<String>
{
    public final TordelorWebViewClient owner;

    public JsValueCallback(TordelorWebViewClient owner)
    {
        this.owner = owner;
    }

    @Override
    public void onReceiveValue(final String value)
    {
        final TordelorWebViewClient owner = this.owner;
        // WebView reports a null or undefined script result as the literal text null. Any other
        // value is handled as a JSON-quoted string.
        if (!value.equals("null"))
        {
            // strip the surrounding quotes of the JavaScript string and unescape it
            final String urlNoBreak = value.substring(1, value.length() - 1)
                                           .replace("\\\\", "\\")
                                           .replace("\\\"", "\"");

            final ModuleActivity activity = PageLoader.getActivity(owner.activityRef);

            if (null != activity)
            {
                final BaseModuleFragment fragment = activity.currentFragment();
                if (fragment instanceof KgoWebFragment)
                {
                    // Only http and https urls go on; anything else, including an empty string, is
                    // ignored.
                    if (URLUtil.isNetworkUrl(urlNoBreak))
                    {
                        try
                        {
                            final RenviTroImpl urlItem;
                            // All three static values are passed on, but only the app and base
                            // urls are checked. If either is unset, the exception below is caught
                            // by the handler at the end and only logged, so the fragment is left
                            // unchanged.
                            final boolean inited = RenviTroCreator.getAppUrl != null
                                                   && RenviTroCreator.getBaseUrl != null;
                            if (inited)
                            {
                                urlItem = new RenviTroImpl(urlNoBreak,
                                                         RenviTroCreator.getAppUrl,
                                                         RenviTroCreator.getBaseUrl,
                                                         RenviTroCreator.getApplicationId);
                            }
                            else
                            {
                                throw new Exception(
                                    "RenviTroCreator.init() must be called before calling create()");
                            }
                            if (urlItem != null)
                            {
                                {
                                    // The module goes to setLoadUrl, while the category, when
                                    // present, goes to setCurrentUrl.
                                    String kgoModule = urlItem.getModule();
                                    ((KgoWebFragment) fragment).setLoadUrl(kgoModule);
                                }

                                if (urlItem.getCategory() != null)
                                {
                                    final String kgoCategory = urlItem.getCategory();
                                    ((KgoWebFragment) fragment).setCurrentUrl(kgoCategory);
                                }

                                urlItem.getModule();
                            }
                        }
                        catch (Exception ex)
                        {
                            // Any exception from parsing or from the fragment calls is logged as a
                            // warning and otherwise swallowed.
                            Log.w("JsValueCallback", "Could not apply the page result to the fragment", ex);
                        }
                    }
                }
            }
        }
    }
}
