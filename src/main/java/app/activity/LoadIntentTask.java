/*
 * Decides what the module activity shows first, using its launch intent and extras. The work
 * happens only when the application reports it is online; offline, only the reload snackbar is
 * prepared. The order of checks is: a link built from the intent, then missing launch extras, then
 * a notification link, then a plain "url" extra, and finally the splash screen.
 * ObserveResultHandler posts this task to the UI thread once the version check says the content
 * activity is not needed.
 */
package app.activity;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.google.android.material.snackbar.Snackbar;

import edu.ksom.webmobile.R;

import java.util.Set;

import app.dialogs.LogUtilKt;
import app.dialogs.NavbarBackgroundConfiguration;
import app.renvitro.RenviTroCreator;
import app.renvitro.RenviTroImpl;
import app.renvitro.LinkInfo;
import app.renvitro.MutableRenviTro;
import app.navigation2.UrlNavigator;
import app.site.SiteConfig;
import app.site.ThemeConfig;
import kotlin.jvm.internal.Intrinsics;

import welbemex.tordelor.activity.ModuleActivity;
import welbemex.tordelor.activity.NotificationActivity;
import welbemex.tordelor.application.TordelorApplication;

public final class LoadIntentTask implements Runnable {

    public final ModuleActivity activity;

    @Override
    public final void run() {
        final ModuleActivity activity = this.activity;
        final String tag = ModuleActivity.TAG;
        final View viewById = activity.findViewById(R.id.content_frame);

        // The snackbar is only built and stored on the activity here; it is not shown.
        activity.reloadSnackbar = Snackbar.make(viewById, viewById.getResources().getText(R.string.updateScreen), 0);


        final String tag2 = ModuleActivity.TAG;


        if (TordelorApplication.instance.isOnline()) {
            // The navbar image and theme go into the shared background configuration before any
            // screen is chosen, so whatever is shown next can use them.
            NavbarBackgroundConfiguration instance = NavbarBackgroundConfiguration.INSTANCE;
            instance.backgroundConfig.setValue(SiteConfig.getNavbarImage());
            instance.backgroundRequests.setValue(SiteConfig.getTheme());
            final MutableRenviTro renviTro = RenviTroCreator.createFromIntent(activity.getIntent());

            final Bundle extras = activity.getIntent().getExtras();
            // A link that comes from the intent itself wins over both extras. Its module is
            // written into the extras under "url" before the splash screen is shown.
            if (renviTro != null) {
                if (extras != null) {
                    extras.putString("url", ((RenviTroImpl)renviTro).getModule());
                }
                UrlNavigator.showSplashFragment(activity, true);
            }
            else if (activity.launchExtras == null) {
                UrlNavigator.showSplashFragment(activity, true);
            }
            else {
                // The menu listener and theme are set only on the paths that load a page directly,
                // not on the splash paths.
                SiteConfig.addMenuListener(activity);

                ThemeConfig.applyTheme(activity);

                final String string = activity.launchExtras.getString(NotificationActivity.TAG);
                // A notification link takes precedence over the "url" extra. If that link cannot
                // be parsed, nothing is loaded and the splash screen is not shown either.
                if (!TextUtils.isEmpty(string)) {
                    final MutableRenviTro notificationUrl = RenviTroCreator.create(string);
                    if (notificationUrl != null) {
                        // The last argument is false only when the link's subtitle is exactly
                        // "external"; any other subtitle, null included, passes true.
                        UrlNavigator.loadUrl(activity, notificationUrl, !"external".equals(((RenviTroImpl)notificationUrl).getSubtitle()));
                    }
                }
                else {
                    // Cleared only on this path, so the notification and splash paths keep
                    // whatever refresh flag the activity already had.
                    activity.needsRefresh = false;

                    final String string2 = activity.launchExtras.getString("url");

                    if (!TextUtils.isEmpty(string2)) {
                        final MutableRenviTro launchUrl = RenviTroCreator.create(string2);
                        if (launchUrl != null) {
                            final RenviTroImpl renviTroImpl = (RenviTroImpl)launchUrl;
                            // Rewrites the inner url so "current" becomes "site" and all other
                            // query parameters are kept. For example,
                            // ?a=1&_renvitro_navigationparent=current becomes
                            // ?a=1&_renvitro_navigationparent=site.
                            if (renviTroImpl.isSupportedScheme("_renvitro_navigationparent") && "current".equals(renviTroImpl.getStringValue("_renvitro_navigationparent"))) {
                                // Without an inner link there is no URI to rewrite, so the else
                                // branch below logs the problem and keeps the link unchanged.
                                final LinkInfo innerUrl = renviTroImpl.innerRenviTro;
                                final Uri originalUri;

                                if (innerUrl != null) {
                                    originalUri = innerUrl.getUri();
                                }
                                else {
                                    originalUri = null;
                                }
                                LinkInfo replaced;
                                final Uri.Builder builder;

                                if (originalUri != null && (builder = originalUri.buildUpon()) != null) {
                                    builder.clearQuery();
                                    // The query is cleared and rebuilt name by name, which drops
                                    // every old copy of the navigation-parent parameter. Only the
                                    // first value of each other name is copied, because
                                    // getQueryParameter returns one value.
                                    final Set<String> queryParameterNames = originalUri.getQueryParameterNames();
                                    for (final String s2 : queryParameterNames) {
                                        if (!Intrinsics.areEqual(s2, "_renvitro_navigationparent")) {
                                            builder.appendQueryParameter(s2, originalUri.getQueryParameter(s2));
                                        }
                                    }
                                    builder.appendQueryParameter("_renvitro_navigationparent", "site");
                                    final String string3 = builder.build().toString();
                                    replaced = renviTroImpl.createInnerUrl(string3);
                                    // If the rewritten URL cannot become a new inner link, the
                                    // original inner link is kept, so the field is never set to
                                    // null by this step.
                                    if (replaced == null) {
                                        LogUtilKt.logMessage(renviTroImpl, "RenviTro was not in a valid state before attempting to replace param", null);
                                        replaced = innerUrl;
                                    }
                                }
                                else {
                                    LogUtilKt.logMessage(renviTroImpl, "RenviTro was not in a valid state before attempting to replace param", null);
                                    replaced = innerUrl;
                                }
                                renviTroImpl.innerRenviTro = replaced;
                            }
                        }
                        if (launchUrl != null) {
                            // The loading indicator and page load follow only when handleUrl does
                            // not take the link itself.
                            if (!UrlNavigator.handleUrl(activity, launchUrl)) {
                                activity.findViewById(R.id.module_loading_indicator).setVisibility(0);
                                final RenviTroImpl renviTroImpl2 = (RenviTroImpl)launchUrl;
                                UrlNavigator.loadUrl(activity, launchUrl, !"external".equals(renviTroImpl2.getSubtitle()));
                                Log.w(ModuleActivity.TAG, "module activity set Fragment: " + renviTroImpl2.getModule());
                            }
                        }
                    }
                    else {
                        // A blank or missing "url" extra falls back to the splash screen after
                        // this warning.
                        Log.w(tag2, "no intent param extra");

                        if(extras != null){
                            Set<String> keys = extras.keySet();
                            for (String key : keys) {
                                Object obj = extras.get(key);
                                if(obj != null) {
                                    obj.toString();
                                }
                            }
                        }


                        UrlNavigator.showSplashFragment(activity, true);
                    }
                }
            }
        }

    }

    public LoadIntentTask(final ModuleActivity activity) {
        this.activity = activity;
    }
}
