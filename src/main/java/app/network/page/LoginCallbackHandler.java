/*
 * Sends the login return API call and turns its reply into a result for a LoginListener.
 * sendLoginReturn builds the return URL from the bundle, adds the from and referer URLs taken from
 * the bundle or from prefs, and enqueues this object through HttpHelper. onResponse then parses
 * the body into a ParsedUrl, sends a login or logout event to the diagnostics sink, and hands the
 * token reply to LoginTokenHandler; the listener is called only after that. The listener is held
 * weakly so a closed screen is not kept alive, and the UrlNavigator static flags changed here are
 * shared with other code.
 */
package app.network.page;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import app.diagnostics.DeviceInformation;
import app.diagnostics.DeviceMetadataRepository;
import app.diagnostics.Event;
import app.diagnostics.EventSink;
import app.diagnostics.EventSinkHolder;
import app.dialogs.KgoLoginUtils;
import app.error.AppError;
import app.renvitro.RenviTroCreator;
import app.renvitro.RenviTroImpl;
import app.login.LoginTokenHandler;
import app.login.ParsedUrl;
import app.navigation2.UrlNavigator;

import java.io.IOException;
import java.lang.ref.WeakReference;

import welbemex.tordelor.application.TordelorApplication;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class LoginCallbackHandler implements Callback {

    public static final String TAG = "s";

    /**
     * onFailure and sendLoginReturn cast the referenced object to Context, so a listener that is
     * not a Context makes those casts throw ClassCastException.
     */
    public final WeakReference<LoginListener> listenerRef;
    public final Bundle bundle;
    public final SharedPreferences prefs;
    /**
     * Supplies the device information and the logging switch sent with each login or logout event.
     */
    public final DeviceMetadataRepository session;

    public interface LoginListener {
        void onResult(String url, boolean success);
    }

    /**
     * On success the bundle's success URL is reported with true, but an empty or missing success
     * URL gives (null, false). On failure the failure URL, which may be null, is reported with
     * false.
     */
    public static void finishLogin(LoginListener listener, Bundle bundle) {
        if (KgoLoginUtils.isLoginSuccessful(bundle)) {
            String url = KgoLoginUtils.getExtra(bundle, "_kgologin_success_url");
            if (TextUtils.isEmpty(url)) {
                listener.onResult(null, false);

            } else {
                listener.onResult(url, true);
            }

        } else {
            String url = KgoLoginUtils.getExtra(bundle, "_kgologin_failure_url");
            listener.onResult(url, false);
        }
    }

    /*
     * handle _kgologin_action =
     * cancel - finish the login with the bundle's result and stop
     * logout - optionally clear the stored authority
     */
    public static boolean handleLoginAction(boolean callServerToConfirm, LoginListener listener,
                                            Bundle bundle, SharedPreferences prefs) {

        // With no action in the bundle nothing is changed and true is returned. Only "cancel"
        // returns false, telling the caller to stop; "logout" and any other action return true.
        String action = bundle.getString("_kgologin_action");

        if (action != null) {
            if (action.equals("cancel")) {
                UrlNavigator.isPendingRestart = false;
                finishLogin(listener, bundle);
                return false;
            }

            if (action.equals("logout")) {
                UrlNavigator.isPendingRestart = false;
                // The stored authority is cleared only when the caller asks for server
                // confirmation and the bundle also reports a successful login.
                if (callServerToConfirm
                        && KgoLoginUtils.isLoginSuccessful(bundle)) {
                    String authority = bundle.getString("_kgologin_authority");
                    KgoLoginUtils.clearAuthority(prefs, authority);
                }
            }
        }

        return true;
    }



    /**
     * The bundle holds the _kgologin_* extras that sendLoginReturn and the result callbacks read
     * later.
     */
    public LoginCallbackHandler(LoginListener listener, Bundle bundle, SharedPreferences prefs,
                                DeviceMetadataRepository session) {
        this.bundle = bundle;
        this.listenerRef = new WeakReference<>(listener);
        this.prefs = prefs;
        this.session = session;
    }

    /**
     * Only a connectivity broadcast is sent here; the listener gets no result when the network
     * call fails.
     */
    @Override
    public void onFailure(Call call, final IOException e) {
        Log.w(TAG, "onFailure");
        Context ctx = (Context) listenerRef.get();
        AppError.broadcastConnectivityChange(ctx);
    }

    @Override
    public void onResponse(Call call,
            final Response response) throws IOException {
        final String tag = TAG;

        // A reply that PageInterceptor judges to be a gateway timeout ends handling here, and the
        // listener is not called.
        if (PageInterceptor.isGatewayTimeout(response)) {
            return;
        }

        final LoginListener listener = listenerRef.get();
        // The weak reference was cleared, so there is no one to report to.
        if (listener == null) {
            Log.w(tag, "user left activity, no way to return");
            response.close();
            return;
        }

        // Set before any result reaches the listener, including the error results below.
        UrlNavigator.isSiteSwitching = true;
        
        if (!response.isSuccessful()) {
            Log.e(tag, "login connection error: " + response.message()
                    + ": " + response.code());
            // When the bundle carries a login status, its failure URL is passed on; otherwise the
            // listener gets null.
            if (bundle.containsKey("_kgologin_status")) {
                String url = KgoLoginUtils.getExtra(bundle, "_kgologin_failure_url");
                listener.onResult(url, false);
            } else {
                listener.onResult(null, false);
            }
            response.close();
            return;
        }

        ResponseBody body = response.body();
        if (body == null) {
            return;
        }
        // string() reads the whole body once. The response is closed right after, so the body
        // cannot be read a second time.
        String responseString = body.string();
        response.close();


        // The parsed action, url and response fields decide which event is sent and what the
        // listener receives.
        final ParsedUrl pu = new ParsedUrl(responseString);


        EventSink sink = EventSinkHolder.INSTANCE.getSink();
        TordelorApplication app = TordelorApplication.instance;

        // For a login, the authority comes from the _kgologin_authority parameter of the request
        // URL. The subject is "internal" when the URL object is not visible and "external" when it
        // is.
        if (pu.action.equals("login")) {
            String location = call.request().url().toString();
            if (RenviTroCreator.getAppUrl == null || RenviTroCreator.getBaseUrl == null) {
                // sneakyThrow lets this checked Exception leave onResponse even though the method
                // only declares IOException.
                throw sneakyThrow(new Exception("RenviTroCreator.init() must be called before calling create()"));
            }

            RenviTroImpl intent = null;
            if(location != null)
                intent = new RenviTroImpl(location, RenviTroCreator.getAppUrl, RenviTroCreator.getBaseUrl,
                        RenviTroCreator.getApplicationId);
            String subject = !intent.isVisible() ? "internal" : "external";
            String identifier =  intent.getStringValue("_kgologin_authority");

            DeviceInformation deviceInfo = DeviceInformation.create(app, session);
            boolean trackingEnabled = session.isLoggingEnabled();

            // The logging switch travels with the event, and the sink acts on it.
            sink.send(new Event.Login(identifier, subject, deviceInfo), trackingEnabled);

        } else if (pu.action.equals("logout")) {

            // Same steps as the login branch, but a Logout event is sent.
            String location = call.request().url().toString();
            if (RenviTroCreator.getAppUrl == null || RenviTroCreator.getBaseUrl == null) {
                throw sneakyThrow(new Exception("RenviTroCreator.init() must be called before calling create()"));
            }
            RenviTroImpl intent = null;
            if(location != null)
                intent = new RenviTroImpl(location, RenviTroCreator.getAppUrl, RenviTroCreator.getBaseUrl,
                        RenviTroCreator.getApplicationId);
            String subject = !intent.isVisible() ? "internal" : "external";
            String identifier =  intent.getStringValue("_kgologin_authority");
            DeviceInformation deviceInfo = DeviceInformation.create(app, session);
            boolean trackingEnabled = session.isLoggingEnabled();

            sink.send(new Event.Logout(identifier, subject, deviceInfo), trackingEnabled);
        }

        // The listener runs only inside this callback, so it fires after LoginTokenHandler has
        // handled the token reply. A login is finished with the stored bundle, a logout reports
        // the parsed url with false, and any other action reports nothing. The lambda returns Unit
        // because the callback has a Kotlin function type.
        LoginTokenHandler.INSTANCE.onLoginApiResponse(pu.response,
                () -> {
                if (pu.action.equals("login")) {
                    finishLogin(listener, bundle);

                } else if (pu.action.equals("logout")) {
                    listener.onResult(pu.url, false);
                }
                return kotlin.Unit.INSTANCE;
        });
    }

    /**
     * Any exception in here is logged and swallowed, so the caller gets no sign that nothing was
     * sent.
     */
    public void sendLoginReturn() {
        try  {
            UrlNavigator.isPendingRestart = false;
            String u = bundle.getString("_kgologin_return_api");
            if (RenviTroCreator.getAppUrl == null || RenviTroCreator.getBaseUrl == null) {
                throw new Exception("RenviTroCreator.init() must be called before calling create()");
            }

            RenviTroImpl intent = null;
            if(u != null)
                intent = new RenviTroImpl(u, RenviTroCreator.getAppUrl, RenviTroCreator.getBaseUrl,
                        RenviTroCreator.getApplicationId);
            // Without a return API in the bundle, nothing is sent and the listener is never
            // called.
            if (intent == null) {
                Log.e(TAG, "Login return API not specified");
                return;
            }

            // The bundle value takes priority and prefs are the fallback. Once a value is added to
            // the URL, the pref key is removed, so a stored URL is used for only one return call.
            String fromUrl = KgoLoginUtils.getExtra(bundle, "_kgologin_from_url");
            if (TextUtils.isEmpty(fromUrl)) {
                fromUrl = prefs.getString("_kgologin_from_url", "");
            }

            if (!TextUtils.isEmpty(fromUrl)) {
                intent.setParam("_kgologin_from_url", fromUrl);
                prefs.edit().remove("_kgologin_from_url").apply();
            }

            String refererUrl = KgoLoginUtils.getExtra(bundle, "_kgologin_referer_url");
            if (TextUtils.isEmpty(refererUrl)) {
                refererUrl = prefs.getString("_kgologin_referer_url", null);
            }

            if (!TextUtils.isEmpty(refererUrl)) {
                intent.setParam("_kgologin_referer_url", refererUrl);
                prefs.edit().remove("_kgologin_referer_url").apply();
            }


            // When the listener is gone, no request is sent, even though the pref entries above
            // have already been removed.
            Context ctx = (Context) listenerRef.get();
            if (ctx == null) {
                return;
            }

            // This handler is the callback, so the reply arrives in onResponse or onFailure above.
            HttpHelper.enqueue(intent.getName(), this);

        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, e.getMessage());
        }

    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked, and T is inferred as RuntimeException at call sites, so the
        // compiler asks for no throws clause. The method never returns; its return type only lets
        // callers write "throw sneakyThrow(...)".
        throw (T) thrown;
    }

}
