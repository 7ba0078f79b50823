/*
 * Shows a yes/no prompt that offers biometric or device-credential sign-in, and hands the login
 * result back to the caller when the dialog closes. newInstance puts the authority, token API and
 * return URL in the fragment arguments and keeps the listener in a static weak reference.
 * onCreateDialog picks the prompt text from what the device can authenticate with. Yes starts
 * EncryptServiceV23 with the authority and token API, then dismisses. Any dismissal runs
 * onDismiss, which passes the return URL to the listener if it is still reachable.
 */
package app.splash;

import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.biometric.BiometricManager;
import androidx.core.content.ContextCompat;

import java.lang.ref.WeakReference;

import app.biometric.BiometricHelper;
import app.biometric.BiometricRequest;
import app.extensions.ScrollState;
import app.network.page.LoginCallbackHandler;
import app.preferences.AppPreferences;
import app.site.SiteConfig;
import app.utils.AppExtensionsKt;

import edu.ksom.webmobile.R;

import welbemex.tordelor.login.EncryptServiceV23;

public class BiometricOptInDialog extends AppCompatDialogFragment implements DialogInterface.OnClickListener {

    /**
     * Used both as the log tag and as the argument key under which the authority is stored.
     */
    public static final String TAG = BiometricOptInDialog.class.getSimpleName();
    /**
     * Static, so it holds the listener from the most recent newInstance call for every instance.
     * The weak reference does not keep the caller alive, and onDismiss only logs an error once the
     * listener is collected.
     */
    public static WeakReference<LoginCallbackHandler.LoginListener> callbackRef;

    /**
     * Joins the authority and the host of SiteConfig.homeUrl with no separator. LoginFragment
     * removes this key, and the same key prefixed with "EncryptServiceV23", to reset the opt-in.
     */
    @NonNull
    public static String buildPreferenceKey(@NonNull final String authority) {
        return authority + Uri.parse(SiteConfig.homeUrl).getHost();
    }

    /**
     * Only the three strings go into the arguments bundle; the listener stays outside it, in the
     * static reference.
     */
    public static BiometricOptInDialog newInstance(String authority, String loginTokenAPI, String returnURL, LoginCallbackHandler.LoginListener callback) {
        BiometricOptInDialog fragment = new BiometricOptInDialog();
        Bundle args = new Bundle();
        args.putString(TAG, authority);
        args.putString("loginTokenAPI", loginTokenAPI);
        args.putString("returnURL", returnURL);
        fragment.setArguments(args);
        callbackRef = new WeakReference<>(callback);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        String title;
        int body;

        Context context = getContext();
        if (context != null) {
            BiometricHelper helper = new BiometricHelper(context);
            BiometricRequest request = AppExtensionsKt.createBiometricRequest(context);
            boolean canAuthenticate;
            // A BIOMETRIC_WEAK result other than success, such as nothing enrolled, falls through
            // to the device-credential check, and only when the request allows it.
            if (helper.getBiometricManager().canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_WEAK)
                    == BiometricManager.BIOMETRIC_SUCCESS) {
                canAuthenticate = true;
            } else if (request.getAllowDeviceCredential()) {
                // fall back to the device credential when the device is secured
                KeyguardManager keyguardManager = ContextCompat.getSystemService(helper.getContext(), KeyguardManager.class);
                // A missing KeyguardManager counts as unable to authenticate.
                canAuthenticate = keyguardManager != null && keyguardManager.isDeviceSecure();
            } else {
                canAuthenticate = false;
            }
            // The biometric opt-in wording is used only when one of the two checks passed;
            // otherwise, and when there is no context, the generic opt text is shown.
            if (canAuthenticate) {
                title = getResources().getString(R.string.biometric_challenge_authentication_title_format, SiteConfig.siteTitle);
                body = R.string.biometric_challenge_optin_prompt;
            } else {
                title = getString(R.string.opt_title);
                body = R.string.opt_body;
            }
        } else {
            title = getString(R.string.opt_title);
            body = R.string.opt_body;
        }

        // Both buttons route to onClick on this fragment, and a cancel also goes to this fragment
        // as the cancel listener.
        return new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setMessage(body)
                .setCancelable(true)
                .setNegativeButton(R.string.no, this)
                .setPositiveButton(R.string.yes, this)
                .setOnCancelListener(this)
                .create();
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(true);
        // Passing getTheme() keeps the fragment's current theme while setting the normal style.
        setStyle(STYLE_NORMAL, getTheme());
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        switch (which) {
            // Passes the authority under the "EncryptServiceV23" key along with the token API. The
            // return URL is not sent to the service; it reaches the caller only through onDismiss.
            case DialogInterface.BUTTON_POSITIVE: {
                Bundle args = getArguments();
                Intent encrypt = new Intent(getContext(), EncryptServiceV23.class);
                encrypt.putExtra("EncryptServiceV23", args.getString(TAG));
                encrypt.putExtra("loginTokenAPI", args.getString("loginTokenAPI"));
                getContext().startService(encrypt);
                AppExtensionsKt.dismissWithArgs(this, ScrollState.Expanded.INSTANCE);
                break;
            }
            // No only dismisses, so the caller still gets its callback from onDismiss.
            case DialogInterface.BUTTON_NEGATIVE:
                AppExtensionsKt.dismissWithArgs(this, ScrollState.Expanded.INSTANCE);
                break;
        }
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        super.onDismiss(dialog);
        if (callbackRef != null && callbackRef.get() != null) {
            // Reports the stored return URL with true whether the user tapped Yes, tapped No or
            // cancelled.
            callbackRef.get().onResult(getArguments().getString("returnURL"), true);
        } else {
            Log.e(TAG, "calling object is null");
        }
    }
}
