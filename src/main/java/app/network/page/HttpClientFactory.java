/*
 * Builds a Picasso image loader whose downloads all go through one OkHttp client set up here, with
 * the site headers added to each image request. createLoader must run before any image is loaded,
 * because HeaderInterceptor.load reads the static client field that createLoader assigns. The disk
 * cache lives in HttpHelper.cache and is shared; it is reused while open and recreated when
 * missing or closed. Cookies come from the shared cookie jar adapter, and each createLoader call
 * replaces the static client.
 */
package app.network.page;

import android.content.Context;

import app.cookies.CookieManagerCookieJarAdapter;
import app.preferences.AppPreferences;
import app.site.SiteConfig;

import com.squareup.picasso.Downloader;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import welbemex.tordelor.application.TordelorApplication;
import okhttp3.Cache;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HttpClientFactory {

    /**
     * Null until createLoader runs and replaced by every later createLoader call;
     * HeaderInterceptor.load sends every image request through whatever client it holds at that
     * moment.
     */
    public static OkHttpClient client;

    // loads images through the shared client with the Tordelor headers added
    public class HeaderInterceptor implements Downloader {

        public HeaderInterceptor() {

        }

        @Override
        public Response load(Request request)
                throws IOException {
            // Copies the incoming request so headers can be set on it; OkHttp's header() replaces
            // any earlier value of the same name rather than adding a second one.
            Request.Builder builder = new Request.Builder(request);

            if (SiteConfig.baseUrl != null) {
                builder.header("X-Tordelor-BaseURL", SiteConfig.baseUrl);
            }

            String deviceToken = SiteConfig.loginHash;
            if (deviceToken != null) {
                builder.header("X-Tordelor-Device", deviceToken);
            }

            if (SiteConfig.baseUrl != null) {
                builder.header("X-Tordelor-BaseURL", SiteConfig.baseUrl);
                if (SiteConfig.loginHash != null) {
                    builder.header("X-Tordelor-Device", SiteConfig.loginHash);
                }
            }

            // The user agent is read from preferences on each load, so a changed setting applies
            // to the next image.
            builder.header("User-Agent", AppPreferences.getUserAgent());
            builder.header("X-Tordelor-Navigation-Version", "3");
            builder.header("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");

            request = builder.build();

            // execute blocks the calling thread until the reply arrives, and the returned Response
            // belongs to the caller, who must close it.
            return client.newCall(request).execute();
        }

        @Override
        public void shutdown() {
        }
    }

    public Picasso createLoader() {
        Context context = TordelorApplication.instance;
        if (context == null) {
            throw new IllegalArgumentException("Context must not be null.");
        }
        // The application context is handed to Picasso so the loader keeps no activity alive.
        context = context.getApplicationContext();

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        Context ctx = TordelorApplication.instance;

        // 16777216 bytes is 16 MiB of disk cache in the app's cache directory.
        if(HttpHelper.cache == null || HttpHelper.cache.isClosed())
        {
            HttpHelper.cache = new Cache(ctx.getCacheDir(), 16777216L);
        }

        builder.cache(HttpHelper.cache);

        CookieManagerCookieJarAdapter jar = CookieManagerCookieJarAdapter.INSTANCE;

        builder.cookieJar(jar);
        // All three values are in seconds.
        long connectTimeOutSec = 45;
        long readTimeOutSec = 15;
        long writeTimeOutSec = 30;

        // build client with the settings above
        // and the timeouts
        builder.connectTimeout(connectTimeOutSec, TimeUnit.SECONDS);
        builder.readTimeout(readTimeOutSec, TimeUnit.SECONDS);
        builder.writeTimeout(writeTimeOutSec, TimeUnit.SECONDS);
        // Lets OkHttp retry a request on a connection failure without telling the caller.
        builder.retryOnConnectionFailure(true);

        client = builder.build();

        // With this downloader, every image Picasso fetches carries the site headers and shares
        // the cookies and cache set above.
        HeaderInterceptor hi = new HeaderInterceptor();
        return new Picasso.Builder(context)
                .downloader(hi)
                .build();
    }
}
