/*
 * Asks the device for its lock-screen credential before opening a url, and falls back to
 * authentication handling when no prompt can be made. invoke() stores the url on the toolbar,
 * posts a ScreenLoaderTask that pauses the current fragment and shows the bottom loader, then
 * either starts the confirm-credential activity with request code 21 or builds a RenviTroImpl from
 * the url and passes it to UrlNavigator.handleAuthentication. When the keyguard service is absent
 * nothing is done and Unit is still returned.
 */
package app.navigation2;

import android.app.KeyguardManager;
import android.content.Intent;

import app.renvitro.RenviTroCreator;
import app.renvitro.RenviTroImpl;
import app.splash.BaseModuleFragment;

import edu.ksom.webmobile.R;

import welbemex.tordelor.activity.ModuleActivity;

public final class CredentialPromptTask implements kotlin.jvm.functions.Function0 {
    public final ModuleActivity activity;
    public final String url;

    public CredentialPromptTask(ModuleActivity moduleActivity, String str) {
        this.activity = moduleActivity;
        this.url = str;
    }

    @Override
    public final Object invoke() {
        try {
            ModuleActivity moduleActivity = this.activity;
            String url = this.url;
            // A null KeyguardManager skips every step below, so the url is neither stored nor
            // loaded.
            KeyguardManager keyguardManager = (KeyguardManager) moduleActivity.getSystemService("keyguard");
            if (keyguardManager != null) {
                // createConfirmDeviceCredentialIntent returns null when no secure lock screen is
                // set up, and that null selects the authentication branch below.
                Intent createConfirmDeviceCredentialIntent = keyguardManager.createConfirmDeviceCredentialIntent(moduleActivity.getString(R.string.opt_title), moduleActivity.getString(R.string.confirm_credential_msg));
                // The url is kept on the toolbar view, keyed by the content_frame id, before the
                // branch is chosen, so it is stored whether the prompt is shown or skipped.
                moduleActivity.getToolbar().setTag(R.id.content_frame, url);
                BaseModuleFragment currentFragment = moduleActivity.currentFragment();
                // runOnUiThread runs the task at once when already on the UI thread and queues it
                // otherwise.
                moduleActivity.runOnUiThread(new ScreenLoaderTask(currentFragment, moduleActivity));
                if (createConfirmDeviceCredentialIntent != null) {
                    // Request code 21 is the code the activity's onActivityResult will receive for
                    // this prompt.
                    moduleActivity.startActivityForResult(createConfirmDeviceCredentialIntent, 21);
                } else {
                    // Throws if RenviTroCreator was not initialised. The checked exception escapes
                    // invoke() unchecked through rethrow.
                    if (RenviTroCreator.getAppUrl == null || RenviTroCreator.getBaseUrl == null) {
                        throw new Exception("RenviTroCreator.init() must be called before calling create()");
                    }
                    RenviTroImpl renviTro = null;
                    // A null url reaches handleAuth as a null RenviTroImpl.
                    if (url != null) {
                        // Each provider is read again and checked; the app and base url providers
                        // already passed the guard above, while the application id provider is
                        // checked only here.
                        kotlin.jvm.functions.Function0<String> appUrlProvider = RenviTroCreator.getAppUrl;
                        if (appUrlProvider == null) {
                            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("getAppUrl");
                            throw null;
                        }
                        kotlin.jvm.functions.Function0<String> baseUrlProvider = RenviTroCreator.getBaseUrl;
                        if (baseUrlProvider == null) {
                            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("getBaseUrl");
                            throw null;
                        }
                        kotlin.jvm.functions.Function0<String> applicationIdProvider = RenviTroCreator.getApplicationId;
                        if (applicationIdProvider == null) {
                            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("getApplicationId");
                            throw null;
                        }
                        renviTro = new RenviTroImpl(url, appUrlProvider, baseUrlProvider, applicationIdProvider);
                    }
                    UrlNavigator.handleAuthentication(moduleActivity, renviTro);
                }
            }
            return kotlin.Unit.INSTANCE;
        } catch (Throwable error) {
            // Any Throwable, checked or not, leaves unchanged; the RuntimeException return type of
            // rethrow only lets this line be a throw statement and is never produced.
            throw rethrow(error);
        }
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The unchecked cast to the inferred type makes the compiler treat the throwable as
        // unchecked; at run time the same object is thrown.
        throw (T) thrown;
    }
}
