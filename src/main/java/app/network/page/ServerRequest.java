/*
 * Base for JSON API calls. The constructor builds a URL object for
 * <baseUrl>/<module>/<moduleId>.json, subclasses add parameters, and fetch enqueues the request on
 * HttpHelper's client unless the same key is already pending. onResponse clears the pending entry
 * and parses the body with a SessionParser, passing this request as the listener. When parsing
 * succeeds, a base URL is set and the reply has a network response, the session hashes, menu ids
 * and unread count are copied into SiteConfig. onFailure clears the entry and broadcasts a
 * connectivity change when a context is held.
 */
package app.network.page;

import android.content.Context;
import android.util.Log;

import app.error.AppError;
import app.renvitro.RenviTroCreator;
import app.renvitro.RenviTroImpl;
import app.renvitro.MutableRenviTro;
import app.site.SiteConfig;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public abstract class ServerRequest implements
        Callback, SessionParser.SessionListener {

    public static final String TAG = "x";


    /**
     * Created on the first response and then reused, so its fields hold the values from the last
     * parse.
     */
    public volatile SessionParser parser;


    /**
     * When this is null, failures are only logged and no connectivity broadcast is sent.
     */
    public volatile WeakReference<Context> contextRef;

    /**
     * URIs of requests in flight: added in fetch and removed on response or failure. A concurrent
     * set, as network threads remove while fetch checks and adds.
     */
    public static final Set<String> pendingRequests = ConcurrentHashMap.newKeySet();


    public MutableRenviTro params;


    public ServerRequest(String module, String moduleId) {

        try {
            // A null baseUrl becomes the text "null" here. For example, module "tordelor" with
            // moduleId "menus" gives <base>/tordelor/menus.json.
            String url = SiteConfig.baseUrl + "/" + module + "/" + moduleId + ".json";
            // A missing init throws here; the catch below rethrows it unchecked from the
            // constructor.
            if (RenviTroCreator.getAppUrl == null || RenviTroCreator.getBaseUrl == null) {
                throw new Exception("RenviTroCreator.init() must be called before calling create()");
            }
            RenviTroImpl created = null;
            if (url != null) {
                created = new RenviTroImpl(url, RenviTroCreator.getAppUrl, RenviTroCreator.getBaseUrl,
                        RenviTroCreator.getApplicationId);
            }
            params = created;
        } catch (Exception e) {
            throw sneakyThrow(e);
        }
    }



    @Override
    public void onResponse(Call call,
            final Response response) throws IOException {

        final String tag = TAG;
        // pop this one from the pending array

        pendingRequests.remove(getRequestKey());



        if (PageInterceptor.isGatewayTimeout(response)) {
            return;
        }

        if (parser == null) {
            parser = new SessionParser();
        }

        ResponseBody body = null;
        if (response.isSuccessful() && (body = response.body()) != null) {

            String responseString = body.string();

            // Values are copied only when the reply had a network response, not one served only
            // from the OkHttp cache.
            if (parser.parse(responseString, this)) {
                if (SiteConfig.baseUrl != null) {
                    if (response.networkResponse() != null) {
                        SiteConfig.setStateHash(parser.stateHash);
                        SiteConfig.setDeployHash(parser.deployHash);
                        SiteConfig.setNavigationMenuId(parser.navigationMenuId);
                        SiteConfig.setUserMenuId(parser.userMenuId);
                        SiteConfig.setSiteConfigApiHash(parser.siteConfigApiHash);
                        SiteConfig.setUnreadMessageCount(
                                parser.unreadMessageCount);
                    }
                }
            }

        } else {
            // The same message is logged for a non-success status and for a missing body.
            Log.e(tag, "error parsing request " + call.request().url());
        }

        response.close();
    }

    @Override
    public void onFailure(Call call,
                          final IOException e) {
        pendingRequests.remove(getRequestKey());
        String tag = TAG;
        Log.e(tag, "error calling the server: " + call.request().url());
        if (contextRef != null) {
            AppError.broadcastConnectivityChange(contextRef.get());
        }
    }

    public void addParam(String name, List<String> values) {
        for (String val : values) {
            params.setParam(name, val);
        }
    }

    public String getRequestKey() {
        return params.getModule();
    }

    public void fetch() {
        // The key is the full URI including parameters, so every parameter must be set before
        // fetch; a duplicate already in flight is dropped.
        // add is false for a key already in flight.
        if (pendingRequests.add(getRequestKey())) {


            String u = getRequestKey();
            // A new request is built on every fetch. When the builder is null, nothing is
            // enqueued.
            final OkHttpClient client = HttpHelper.getClient();
            Request.Builder builder = HttpHelper.createRequestBuilder(u);
            if (builder != null) {
                Request request = builder.build();
                Call call = client.newCall(request);

                // enqueue returns at once; OkHttp later calls onResponse or onFailure on this
                // object from one of its own threads.
                call.enqueue(this);
            }
        } else {
            getRequestKey();
        }
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }


}
