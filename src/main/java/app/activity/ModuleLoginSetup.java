/*
 * Completes a login return for a ModuleActivity page load. The URL comes from the PageLoadTask or,
 * if that is null, from the toolbar tag under R.id.content_frame. The parsed name builds
 * savedState through KgoLoginUtils. When showLoader is set, the decrypted "_kgologin_authority"
 * value is added as "_kgologin_return_api". Unless the activity is finishing, LoginCallbackHandler
 * sends the login return with those extras, the app preferences and the analytics metadata.
 */
package app.activity;

import android.content.SharedPreferences;
import android.os.Bundle;

import edu.ksom.webmobile.R;

import app.preferences.AppPreferences;
import app.dialogs.KgoLoginUtils;
import app.diagnostics.DeviceMetadataRepository;
import app.renvitro.RenviTroCreator;
import app.renvitro.RenviTroImpl;
import app.network.page.LoginCallbackHandler;

import welbemex.tordelor.activity.ModuleActivity;
import welbemex.tordelor.login.EncryptServiceV23;

public class ModuleLoginSetup implements Runnable {
    public final ModuleActivity.PageLoadTask loginExtras;
    public final ModuleActivity activity;

    public ModuleLoginSetup(ModuleActivity.PageLoadTask loginExtras, ModuleActivity activity) {
        this.loginExtras = loginExtras;
        this.activity = activity;
    }

    @Override
    public void run() {
        if (this.loginExtras.url == null) {
            // The fallback is written back into the task, so later readers of loginExtras.url see
            // the same URL.
            this.loginExtras.url = (String) this.activity.getToolbar().getTag(R.id.content_frame);
        }
        String url = this.loginExtras.url;
        // RenviTroCreator must be initialized first; the checked exception escapes unchecked
        // through sneakyThrow.
        if (RenviTroCreator.getAppUrl == null || RenviTroCreator.getBaseUrl == null) {
            throw sneakyThrow(new Exception("RenviTroCreator.init() must be called before calling create()"));
        }
        RenviTroImpl renviTro = url == null ? null : new RenviTroImpl(url, RenviTroCreator.getAppUrl, RenviTroCreator.getBaseUrl, RenviTroCreator.getApplicationId);

        if (renviTro != null) {
            this.activity.savedState = KgoLoginUtils.buildLoginExtras(renviTro.getName());
        }

        // savedState is replaced only when a URL was found; otherwise this uses whatever
        // savedState already held.
        if (loginExtras.showLoader) {
            this.activity.savedState.putString("_kgologin_return_api",
                    EncryptServiceV23.decryptValue(this.activity.savedState.getString("_kgologin_authority")));
        }

        ModuleActivity activity = this.activity;
        if (!activity.isFinishing()) {
            Bundle extras = activity.savedState;
            SharedPreferences preferences = AppPreferences.getPreferences();
            DeviceMetadataRepository metadata = activity.tordelorAppState.getAnalytics();
            new LoginCallbackHandler(activity, extras, preferences, metadata).sendLoginReturn();
        }

        // Both are cleared even when the activity is finishing, so the toolbar fallback above
        // cannot pick up this URL again.
        this.activity.toolbar.setTag(R.id.content_frame, null);
        this.activity.savedState = null;
    }

    // throws a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
