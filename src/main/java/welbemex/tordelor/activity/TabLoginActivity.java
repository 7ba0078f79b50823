/*
 * Opens the login page in a Custom Tab, or through ExternalLinkOpener when no Custom Tabs package
 * is preferred, and stays behind as a placeholder with a loader. The CustomTabsHelper is created
 * in onCreate, bound in onStart and released in onStop. onResume launches the browser only once,
 * when the extras carry the LoginActivity.TAG URL. The launched flag makes the next resume, such
 * as returning from the tab, set RESULT_CANCELED and finish. onNewIntent merges new extras into
 * the stored intent.
 */
package welbemex.tordelor.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.browser.customtabs.CustomTabsServiceConnection;
import androidx.core.content.ContextCompat;

import edu.ksom.webmobile.R;

import app.renvitro.RenviTroCreator;
import app.renvitro.RenviTroImpl;
import app.login.CustomTabsHelper;
import app.login.CustomTabsPackageResolver;
import app.dialogs.ExternalLinkOpener;
import app.site.SiteConfig;
import app.site.ThemeConfig;

public class TabLoginActivity extends AppCompatActivity {
    public static final String TAG = TabLoginActivity.class.getSimpleName();

    /**
     * Created in onCreate, which runs before onStart binds it; onStop clears its client and
     * connection fields.
     */
    public CustomTabsHelper customTabsHelper;
    //This prevents us from launching it repeat while its on screen
    public boolean launched = false;

    // Bind to the Custom Tabs service
    @Override
    public void onStart(){
        super.onStart();

        customTabsHelper.bind(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        CustomTabsHelper helper = this.customTabsHelper;
        CustomTabsServiceConnection connection = helper.connection;
        // The service is only unbound when a connection is held, and both fields are cleared so
        // that the next onStart binds again.
        if (connection != null) {
            unbindService(connection);
            helper.client = null;
            helper.connection = null;
        }
    }

    //Custom animation on finish
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        customTabsHelper = new CustomTabsHelper();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        //Merge with current store
        if(intent.getExtras()!=null) {
            getIntent().putExtras(intent.getExtras());
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if(findViewById(R.id.loginLoader)!=null) {
            findViewById(R.id.loginLoader).setVisibility(View.VISIBLE);
        }

        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            // Requiring !launched means one instance opens the login page at most once.
            if (extras.containsKey(LoginActivity.TAG) && !launched) {

                String rawLoginUrl = extras.getString(LoginActivity.TAG);
                // Same precondition as LoginTask: RenviTroCreator must be initialised, or the
                // checked exception escapes onResume.
                if (RenviTroCreator.getAppUrl == null || RenviTroCreator.getBaseUrl == null) {
                    throw sneakyThrow(new Exception("RenviTroCreator.init() must be called before calling create()"));
                }
                RenviTroImpl renviTro = rawLoginUrl == null
                        ? null
                        : new RenviTroImpl(rawLoginUrl, RenviTroCreator.getAppUrl,
                                RenviTroCreator.getBaseUrl, RenviTroCreator.getApplicationId);
                // The RenviTroImpl name is used as the URL to open, falling back to the raw extra
                // only when no RenviTroImpl was built.
                String loginUrlName = renviTro != null ? renviTro.getName() : rawLoginUrl;

                ThemeConfig themeConfig = SiteConfig.getTheme();

                // Custom Tabs intent without a session
                Intent customIntent = new Intent(Intent.ACTION_VIEW);
                Bundle sessionBundle = new Bundle();
                // The Custom Tabs protocol keys are set directly as strings, not through a
                // builder. A title visibility of 1 asks the browser to show the page title.
                sessionBundle.putBinder("android.support.customtabs.extra.SESSION", null);
                customIntent.putExtras(sessionBundle);
                customIntent.putExtra("android.support.customtabs.extra.TOOLBAR_COLOR",
                        themeConfig!=null ? themeConfig.toolbarColor : getResources().getColor(R.color.defaultNavbarBackgroundColor));
                customIntent.putExtra("android.support.customtabs.extra.TITLE_VISIBILITY", 1);
                customIntent.putExtra("android.support.customtabs.extra.EXTRA_ENABLE_INSTANT_APPS", true);
                Uri uri = Uri.parse(loginUrlName);

                String currentPackage = CustomTabsPackageResolver.getPreferredPackage(this);
                // A null package means no Custom Tabs provider was chosen, so the link is opened
                // externally instead.
                if (currentPackage == null) {
                    ExternalLinkOpener.open(this, loginUrlName);
                } else {
                    customIntent.setPackage(currentPackage);
                    customIntent.setData(uri);

                    ContextCompat.startActivity(this, customIntent, null);
                }

                // This is set on both branches, so an external open also counts as launched.
                launched = true;
                return;
            }
        }
        // Reached when there are no extras, no login URL key, or the page was already launched,
        // and the caller sees a cancelled result.
        setResult(RESULT_CANCELED, getIntent());
        finish();
    }

    // Throws a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is erased and T is inferred as RuntimeException, so the checked exception
        // propagates undeclared and the method never returns normally.
        throw (T) thrown;
    }
}
