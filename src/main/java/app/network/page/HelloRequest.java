/*
 * Sends the hello request, copies the JSON it returns into static app and site settings, and
 * steers the splash screen by the outcome. HelloTask calls handleResponse from its background
 * thread, and onResponse routes async callbacks into the same method. handleResponse has three
 * branches: a location-required status, a 2xx body handed to the parser, and any other failure,
 * which shows an error on the UI thread. The two static flags coordinate with HelloTask:
 * requestInFlight keeps a second hello from starting, and helloFailed records whether the last
 * attempt got no response.
 */
package app.network.page;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import androidx.fragment.app.Fragment;

import com.fasterxml.jackson.databind.JsonNode;

import edu.ksom.webmobile.R;

import okhttp3.Call;
import okhttp3.Response;
import okhttp3.ResponseBody;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import app.dialogs.UrlUtils;
import app.dialogs.VersionUtils;
import app.error.AppError;
import app.preferences.AppPreferences;
import app.site.ReportingClient;
import app.site.SiteConfig;
import app.splash.SplashFragment;
import welbemex.tordelor.activity.ModuleActivity;
import welbemex.tordelor.application.TordelorApplication;

/**
 * Sends the tordelor/hello request and stores the site settings it returns. requestInFlight and
 * helloFailed are static, so every instance and HelloTask share them.
 */
public class HelloRequest extends ServerRequest {
    public static final String logTag = "m";
    /**
     * When false, getCurrentFragment returns null and the parse-error branch of handleResponse
     * skips all splash and change-listener handling.
     */
    public boolean splashEnabled = true;
    /**
     * HelloTask sets this before executing and refuses to start while it is true; handleResponse,
     * onResponse and HelloTask each clear it on their exit paths.
     */
    public static volatile boolean requestInFlight = false;
    /**
     * HelloTask sets this when no response came back at all; a response reaching either of
     * handleResponse's first two branches resets it.
     */
    public static volatile boolean helloFailed = false;

    public HelloRequest() {
        super("tordelor", "hello");
        // Keeps any parser the superclass already set up and falls back to a SessionParser only
        // when there is none.
        if (parser == null) {
            parser = new SessionParser();
        }
    }

    @Override
    public void onResponse(Call call, Response response) {
        // A gateway-timeout response returns here, so neither handleResponse nor the flag reset
        // below runs for it.
        if(PageInterceptor.isGatewayTimeout(response)) return;
        handleResponse(response);
        requestInFlight = false;
    }

    @Override
    public boolean parseContent(JsonNode content) {
        // Each key below is read only when present and not JSON null, so an absent key leaves the
        // previously stored value in place.
        JsonNode versionNode = content.get("version");
        if(versionNode != null && !versionNode.isNull()) {
            AppPreferences.setVersion(versionNode.asText());
        }
        JsonNode appUrlNode = content.get("appURL");
        if(appUrlNode != null && !appUrlNode.isNull()) {
            AppPreferences.setAppUrl(appUrlNode.asText());
        }

        JsonNode rootNode = content.get("rootURL");
        if(rootNode != null && !rootNode.isNull()) {
            String rootUrl = VersionUtils.stripTrailingChars(rootNode.asText(), "/");
            // appURL from this same response takes priority: only when no app URL is stored yet is
            // one built from rootURL, keeping the scheme and the host-with-port part and dropping
            // the path.
            if(AppPreferences.getAppUrl() == null) {
                try {
                    Uri parsed = Uri.parse(rootUrl);
                    AppPreferences.setAppUrl(parsed.getScheme() + "://" + UrlUtils.hostWithPort(parsed));
                } catch(Exception e) {
                    e.toString();
                }
            }
            try {
                SiteConfig.setBaseUrl(rootUrl);
            } catch(Exception e) {
                e.toString();
            }
        }
        JsonNode homeUrlNode = content.get("homeURL");
        if(homeUrlNode != null && !homeUrlNode.isNull()) {
            SiteConfig.setHomeUrl(homeUrlNode.asText());
        }
        JsonNode authorityNode = content.get("authority");
        if(authorityNode != null && !authorityNode.isNull()) {
            SiteConfig.authority = authorityNode.asText();
        }

        JsonNode authFailedUrlNode = content.get("authfailedURL");
        if(authFailedUrlNode != null && !authFailedUrlNode.isNull()) {
            SiteConfig.authFailedUrl = authFailedUrlNode.asText();
        }

        JsonNode modulesNode = content.get("modules");
        if(modulesNode != null && !modulesNode.isNull()) {
            Iterator<JsonNode> modulesIterator = modulesNode.elements();
            // When several modules sit under tordelor_messaging or modo_notifications, the last one
            // wins.
            while (modulesIterator.hasNext()) {
                JsonNode node = modulesIterator.next();
                if (node == null || node.isNull()) continue;
                String id = null;
                String parentId = null;
                JsonNode idNode = node.get("id");
                if(idNode != null && !idNode.isNull()) {
                    id = idNode.asText();
                }
                JsonNode parentIdNode = node.get("parentId");
                if(parentIdNode != null && !parentIdNode.isNull()) {
                    parentId = parentIdNode.asText();
                }
                // A module counts only with a parentId and a non-empty id; the id is written to
                // MessagingModuleId only when it differs from the current value, which avoids a
                // redundant save.
                if (null != parentId && !TextUtils.isEmpty(id)) {
                    if(parentId.equals("tordelor_messaging") || parentId.equals("modo_notifications")) {
                        if (id != null && (SiteConfig.messagingModuleId == null || !id.equals(SiteConfig.messagingModuleId))) {
                            SiteConfig.messagingModuleId = id;
                            SiteConfig.saveString("MessagingModuleId", SiteConfig.messagingModuleId);
                        }
                    }
                }
            }
        }
        JsonNode capNode = content.get("capabilities");
        if(capNode != null && !capNode.isNull()) {
            // The flag is persisted as AppRequiresGeolocation, which HelloTask.onPostExecute reads
            // later. False stops and drops a tracker that is active; true starts the tracker if it
            // is not running. Nothing is stored or changed when preferences are unavailable.
            JsonNode continuousNode = capNode.get("continuous-geolocation");
            if(continuousNode != null && !continuousNode.isNull()) {
                boolean enabled = continuousNode.asBoolean();
                if (AppPreferences.getPreferences() != null) {
                    SharedPreferences.Editor editor = AppPreferences.getPreferences().edit();
                    editor.putBoolean("AppRequiresGeolocation", enabled);
                    editor.apply();
                    if (!enabled) {
                        if (ReportingClient.tracker != null && ReportingClient.tracker.isActive()) {
                            ReportingClient.tracker.stop();
                            ReportingClient.tracker = null;
                        }
                    } else if (!ReportingClient.getTracker().isRunning()) {
                        ReportingClient.getTracker().start();
                        Log.w(ReportingClient.tag, "start continuous listener");
                    }
                }
            }
            JsonNode outboundLinks = capNode.get("outbound-links");
            if(outboundLinks != null && !outboundLinks.isNull()) {
                String trimmed = outboundLinks.asText();
                // The text is kept in memory whenever it changes, but it is saved only when
                // Boolean.valueOf reads it as true, that is, text equal to "true" ignoring case:
                // "TRUE" is saved, while "false" or "yes" is not.
                if (trimmed != null && !trimmed.equals(AppPreferences.outboundLinks)) {
                    AppPreferences.outboundLinks = trimmed;
                    if (Boolean.valueOf(AppPreferences.outboundLinks)) {
                        AppPreferences.savePreference("SupportsExternalLinkAnalytics", AppPreferences.outboundLinks);
                    }
                }
            }
        }
        // Missing keys are not treated as errors, so this always reports success.
        return true;
    }

    /**
     * Looks in R.id.content_frame, first of this request's own context and otherwise of the app's
     * current activity, but only when that one is a ModuleActivity; in every other case, and when
     * splash is disabled, it returns null.
     */
    public Fragment getCurrentFragment() {
        if(!splashEnabled) return null;
        Fragment fragment;
        Context context = contextRef.get();
        if (context instanceof ModuleActivity) {
            fragment = ((ModuleActivity) context).getSupportFragmentManager().findFragmentById(R.id.content_frame);
        } else {
            androidx.fragment.app.FragmentActivity activity = TordelorApplication.instance.currentActivity;
            if (activity instanceof ModuleActivity) {
                fragment = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
            } else {
                fragment = null;
            }
        }
        return fragment;
    }
    /**
     * Returns true for a 2xx response unless reading the body throws or a code-9 parse error finds
     * the splash fragment showing. A parse error with any other outcome still returns true after
     * notifying listeners. Every non-2xx status returns false.
     */
    public boolean handleResponse(Response response) {
        // The log treats this status as a location requirement: a showing splash fragment is asked
        // for location updates, otherwise the home screen is loaded on the current activity.
        if (!response.isSuccessful() && response.code() == 9) {
            Log.w(logTag, "Completing hello requires location");
            Fragment fragment = getCurrentFragment();
            if(fragment != null && SplashFragment.TAG.equals(fragment.getTag())) {
                SplashFragment splashFragment = (SplashFragment) fragment;
                splashFragment.requestLocationUpdates();
            } else {
                Log.w(logTag, "got a splash fragment? " + (fragment != null));
                ModuleActivity activity = (ModuleActivity) TordelorApplication.instance.currentActivity;
                SplashFragment.loadHome(activity);
            }
            if(response.body() != null) {
                response.close();
            }
            // Both flags are cleared so a later hello is not blocked.
            helloFailed = false;
            requestInFlight = false;
            return false;
        } else if (response.isSuccessful()) {
            ResponseBody body = response.body();
            if (null != body) {
                String responseBody = null;
                try {
                    // The body can be read only once, so the string is captured here and handed to
                    // the parser.
                    responseBody = body.string();
                } catch (IOException e) {
                    requestInFlight = false;
                    e.printStackTrace();
                    Log.e(HelloRequest.logTag, "hello response body is bad");
                    response.close();
                    return false;
                }
                if(!parser.parse(responseBody, this)) {
                    // parser.error carries the failure; HelloTask registers the SplashFragment as
                    // a SiteConfig change listener, so other error codes reach it through
                    // onChanged.
                    AppError error = parser.error;
                    Log.e(logTag, "Error parsing hello" + error.title);
                    if (splashEnabled) {
                        // Code 9 with the splash fragment showing requests location and returns
                        // false; code 9 with no splash fragment falls through and returns true.
                        if(9 == error.code) {
                            Log.w(logTag, "Parse error, hello requires location");
                            Fragment fragment = getCurrentFragment();
                            if (fragment != null && SplashFragment.TAG.equals(fragment.getTag())) {
                                requestInFlight = false;
                                SplashFragment splashFragment = (SplashFragment) fragment;
                                splashFragment.requestLocationUpdates();
                                return false;
                            }
                        } else {
                            ArrayList<SiteConfig.ChangeListener> listeners = SiteConfig.changeListeners;
                            if (!listeners.isEmpty()) {
                                for (SiteConfig.ChangeListener listener : listeners) {
                                    listener.onChanged(error);
                                }
                            }
                        }
                    }
                } else {
                    // The "X-Tordelor-Device" header is taken only once, so later responses keep the
                    // first value.
                    if (TextUtils.isEmpty(SiteConfig.loginHash)) {
                        SiteConfig.loginHash = response.header("X-Tordelor-Device");
                    }
                    // Site info is saved only after a successful parse.
                    SiteConfig.saveSiteInfo();
                }
            }
            if(response.body() != null) {
                response.close();
            }
            requestInFlight = false;
            helloFailed = false;
            return true;
        } else {
            // contextRef is expected to hold an AppCompatActivity, which HelloTask sets.
            // requestInFlight is not cleared here; both HelloTask and onResponse clear it after a
            // false or completed return.
            Log.w(logTag, "response was not successful: " + response.code());
            response.close();
            if (null != this.contextRef) {
                androidx.appcompat.app.AppCompatActivity activity = (androidx.appcompat.app.AppCompatActivity) this.contextRef.get();
                if (null != activity) {
                    Runnable helloErrorRunnable = () -> AppError.showError(activity);
                    activity.runOnUiThread(helloErrorRunnable);
                }
            }
            return false;
        }
    }
}
