/*
 * Shows an already fetched response in a new BrowserFragment and then saves HTTP auth credentials
 * for it. When run() executes, it builds a RenviTroImpl from urlParts[0] using the static values
 * in RenviTroCreator, which must be set beforehand or run() throws. It passes that to
 * PageLoader.showPage along with the application's current activity, and then hides the bottom
 * loader on the activity given to the constructor. The user name and password are read from
 * AuthCredentialsParser.savedCredentials at run time, so that field must be filled before this
 * runnable executes.
 */
package app.navigation2;

import android.os.Build;
import android.webkit.WebView;
import android.webkit.WebViewDatabase;

import app.renvitro.RenviTroCreator;
import app.renvitro.RenviTroImpl;
import app.network.page.AuthCredentialsParser;
import app.splash.BrowserFragment;

import androidx.appcompat.app.AppCompatActivity;

import welbemex.tordelor.activity.ModuleActivity;
import welbemex.tordelor.application.TordelorApplication;

/**
 * Shows a saved page in a new BrowserFragment, then stores the user name and password held in
 * AuthCredentialsParser.savedCredentials for this host and realm. Any throwable from run() leaves it
 * unchecked.
 */
public class AuthLoader implements Runnable {

    /** Url, data, mime type, encoding */
    public final String[] urlParts;
    /**
     * Used only to hide the bottom loader; the page itself goes into TordelorApplication's current
     * activity, which may be a different object.
     */
    public final AppCompatActivity activity;

    public final String host;
    public final String realm;

    public AuthLoader(String[] urlParts, AppCompatActivity activity, String host, String realm) {
        this.urlParts = urlParts;
        this.activity = activity;
        this.host = host;
        this.realm = realm;
    }

    @Override
    public void run() {
        try {
            // urlParts must hold at least four entries, because PageLoader.PageData reads indexes
            // 0 through 3.
            final BrowserFragment bf = BrowserFragment.newInstance(urlParts[0]);
            // If the current activity is not a ModuleActivity, this cast throws
            // ClassCastException, which the catch below rethrows.
            ModuleActivity currentActivity = (ModuleActivity) TordelorApplication.instance.currentActivity;

            // Builds the page URL the same way RenviTroCreator.create() does.
            String urlString = urlParts[0];
            if (RenviTroCreator.getAppUrl == null || RenviTroCreator.getBaseUrl == null) {
                throw new Exception("RenviTroCreator.init() must be called before calling create()");
            }
            RenviTroImpl url = null;
            if (urlString != null) {
                url = new RenviTroImpl(urlString,
                        RenviTroCreator.getAppUrl,
                        RenviTroCreator.getBaseUrl,
                        RenviTroCreator.getApplicationId);
            }

            // showPage executes the fragment transaction immediately and loads the data before it
            // returns, so bf is attached by the time its context and webView are read below.
            PageLoader.showPage(
                    currentActivity,
                    url,
                    bf,
                    urlParts);

            if(activity instanceof ModuleActivity)
                ((ModuleActivity) activity).hideBottomLoader();

            // On API 26 and later the credentials go into the shared WebViewDatabase; older
            // versions store them through the fragment's own WebView, and skip storing them if it
            // has none.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                WebViewDatabase database = WebViewDatabase.getInstance(bf.getContext());
                // If savedCredentials is null, the field reads below throw NullPointerException,
                // which is rethrown from run().
                AuthCredentialsParser.Credentials gotCredentials = AuthCredentialsParser.savedCredentials;
                database.setHttpAuthUsernamePassword(
                        host,
                        realm,
                        gotCredentials.username,
                        gotCredentials.password);
            }
            else {
                WebView webView = bf.webView;
                if(webView != null) {
                    AuthCredentialsParser.Credentials gotCredentials = AuthCredentialsParser.savedCredentials;
                    webView.setHttpAuthUsernamePassword(
                            host,
                            realm,
                            gotCredentials.username,
                            gotCredentials.password);
                }
            }
        } catch (Throwable thrown) {
            // Rethrows the original throwable unchanged, including the checked Exception above,
            // even though run() cannot declare checked exceptions.
            throw sneakyThrow(thrown);
        }
    }

    /** Rethrows any throwable, checked or not, without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Because of type erasure the cast is never checked at runtime, so the original throwable
        // is thrown as is; the RuntimeException return type only lets callers write "throw
        // sneakyThrow(...)".
        throw (T) thrown;
    }
}
