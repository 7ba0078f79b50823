/*
 * Completes a login once control comes back to the app: onResume shows a loader and starts a
 * coroutine that checks server interop and runs either a LoginResultTask or a LoginRedirectTask.
 * LoginTask, an AsyncTask, decrypts the stored return URL and copies the from and referer
 * parameters of the static pendingUrl into its extras. It then hands those extras to a
 * LoginCallbackHandler with this activity as listener. onResult, the LoginListener callback,
 * restarts the module screen on the UI thread. onNewIntent merges new extras into the current
 * intent so that the next onResume sees them.
 */
package welbemex.tordelor.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.lifecycle.LifecycleOwnerKt;

import edu.ksom.webmobile.R;

import app.activity.TordelorBaseActivity;
import app.activity.LoginRedirectTask;
import app.activity.LoginResultTask;
import app.network.page.LoginCallbackHandler;
import app.dialogs.KgoLoginUtils;
import app.content.InteropChecker;
import app.content.Modo4InteropCheck;
import app.dependencies.DependenciesHolder;
import app.dependencies.EntryPointDependencies;
import app.renvitro.RenviTroCreator;
import app.renvitro.RenviTroImpl;
import app.navigation2.UrlNavigator;
import app.site.SiteConfig;
import app.preferences.AppPreferences;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

import welbemex.tordelor.application.TordelorApplication;
import welbemex.tordelor.login.EncryptServiceV23;

/*
 * Runs the MODO 4 login result flow or, for older servers, the classic
 * login redirect flow.
 */
public class LoginActivity extends TordelorBaseActivity
        implements LoginCallbackHandler.LoginListener {
    /**
     * Also used as the extras key that marks a login return here and carries the login URL in
     * TabLoginActivity.
     */
    public static final String TAG = LoginActivity.class.getSimpleName();

    /**
     * Shared by all instances. LoginTask reads it for the from and referer parameters, and
     * onResult clears it.
     */
    public static String pendingUrl = null;

    // the preferences are passed to the LoginCallbackHandler, which accesses
    // them on another thread.
    public SharedPreferences preferences;

    /**
     * Holds the encrypted return URL that LoginTask decrypts with EncryptServiceV23.
     */
    public String returnUrl;
    /**
     * Resolved once at construction; onResume uses its preferences as the interop checker.
     */
    public final EntryPointDependencies dataSource = DependenciesHolder.INSTANCE.getDependencies(TordelorApplication.instance);

    /**
     * Only activities[0] is used, and the extras Bundle given to the constructor is changed in
     * place before it goes to the handler.
     */
    public static class LoginTask extends AsyncTask<LoginActivity, Object, Object> {
        public final Bundle extras;

        public LoginTask(Bundle extras) {
            this.extras = extras;
        }

        @Override
        public Object doInBackground(LoginActivity... activities) {

            LoginActivity loginActivity = activities[0];
            // The pending-restart flag is cleared before the login return is processed.
            UrlNavigator.isPendingRestart = false;

            // The decrypted return URL and the from and referer parameters are only added when the
            // extras carry the TAG key; otherwise the handler gets the extras unchanged.
            if (extras.containsKey(TAG)) {
                String decryptedReturnUrl;
                decryptedReturnUrl = EncryptServiceV23.decryptValue(loginActivity.returnUrl);

                extras.putString("_kgologin_return_api", decryptedReturnUrl);

                // RenviTroImpl needs the app and base URLs from RenviTroCreator.init(). sneakyThrow
                // lets this checked exception escape doInBackground.
                if (RenviTroCreator.getAppUrl == null || RenviTroCreator.getBaseUrl == null) {
                    throw sneakyThrow(new Exception("RenviTroCreator.init() must be called before calling create()"));
                }
                // With no pendingUrl, no from or referer values are copied.
                RenviTroImpl originalRenviTro = pendingUrl == null
                        ? null
                        : new RenviTroImpl(pendingUrl, RenviTroCreator.getAppUrl,
                                RenviTroCreator.getBaseUrl, RenviTroCreator.getApplicationId);
                if (originalRenviTro != null) {
                    // Each parameter is copied only when isSupportedScheme accepts that parameter
                    // name, so either value can be added without the other.
                    if (originalRenviTro.isSupportedScheme("_kgologin_from_url")) {
                        String originalUrl = KgoLoginUtils.getParameter(originalRenviTro, "_kgologin_from_url");
                        extras.putString("_kgologin_from_url", originalUrl);
                    }

                    if (originalRenviTro.isSupportedScheme("_kgologin_referer_url")) {
                        String refererUrl = KgoLoginUtils.getParameter(originalRenviTro, "_kgologin_referer_url");
                        extras.putString("_kgologin_referer_url", refererUrl);
                    }
                }
            }

            EntryPointDependencies dependencies = DependenciesHolder.INSTANCE.getDependencies(TordelorApplication.instance);
            LoginCallbackHandler handler = new LoginCallbackHandler(
                    loginActivity, extras, loginActivity.preferences, dependencies.getAnalytics());
            // loginActivity.preferences is only assigned in onResume, so this task must run after
            // the activity has resumed or the handler receives null.
            handler.sendLoginReturn();

            return null;
        }

        // Throws a checked exception without declaring it
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }

    @Override
    public void onResume() {
        // Assigned before any task below is created, so the handler later sees the current
        // preferences.
        preferences = AppPreferences.getSharedPreferences();

        super.onResume();

        if (findViewById(R.id.loginLoader) != null) {
            findViewById(R.id.loginLoader).setVisibility(View.VISIBLE);
        }

        // This runs on every resume, so coming back to this screen starts another interop check
        // using the current extras, including any merged in by onNewIntent.
        Bundle extras = getIntent().getExtras();
        final InteropChecker helper = dataSource.getPreferences();
        // Both tasks are built up front, and Modo4InteropCheck runs only one of them, inside the
        // activity's lifecycle scope.
        final LoginResultTask doIfModo4 = new LoginResultTask(this, extras);
        final LoginRedirectTask doIfPreModo4 = new LoginRedirectTask(this, extras);

        // runs doIfModo4 or doIfPreModo4 in the lifecycle scope
        BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(this), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                (scope, continuation) -> new Modo4InteropCheck(helper, doIfModo4, doIfPreModo4).run(continuation));
    }

    @Override
    public void onResult(final String message, final boolean justAlert) {
        // The navigation calls are posted to the UI thread so that onResult can be called from any
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A null or empty message counts as failure: a generic error toast is shown and
                // the module screen restarts at SiteConfig.homeUrl.
                if (TextUtils.isEmpty(message)) {
                    Toast.makeText(LoginActivity.this,
                            R.string.generic_error_description,
                            Toast.LENGTH_SHORT).show();

                    UrlNavigator.restartModuleActivityFromLogin(LoginActivity.this, SiteConfig.homeUrl);
                } else if (justAlert) {
                    // justAlert uses the plain restart with the message, whereas the default
                    // branch uses the login-specific restart.
                    UrlNavigator.restartModuleActivity(LoginActivity.this, message);
                } else {
                    UrlNavigator.restartModuleActivityFromLogin(LoginActivity.this, message);
                }
            }
        });

        // pendingUrl is cleared at once on the calling thread; the posted Runnable does not read
        // it.
        pendingUrl = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        //Merge with current store
        Bundle extras = intent.getExtras();
        if (extras != null) {
            // Intent.putExtras adds the new values and replaces those under keys that already
            // exist, so the newer login data wins.
            getIntent().putExtras(extras);
        }
    }

    //Custom animation on finish
    @Override
    public void finish() {
        super.finish();
        // The fade transition is set after finish so that it applies to the closing transition.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
}
