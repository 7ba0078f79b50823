package app.splash;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import app.FragmentUtils;
import app.extensions.ScrollState;
import app.network.page.AuthCredentialsParser;
import app.dialogs.Dialogs;

import edu.ksom.webmobile.R;

import welbemex.tordelor.activity.ModuleActivity;

/**
 * Prompts for basic-auth credentials using the "host" and optional "realm" arguments. Both buttons
 * answer authRequest through AuthCredentialsParser.respond, so authRequest must be set before the
 * dialog is used.
 */
public class BasicAuthDialogFragment extends c.b.c.r {

    public static final String TAG = BasicAuthDialogFragment.class.getSimpleName();
    public AuthCredentialsParser.CredentialsInfo authRequest;

    @Override
    public Dialog H0(Bundle savedInstanceState) {
        super.H0(savedInstanceState);
        // The arguments bundle must be present, since it is read without a null check.
        Bundle arguments = k_2;
        String messageHost = arguments.getString("host");
        String titleRealm = arguments.containsKey("realm")
            ? arguments.getString("realm")
            : null;

        String message;
        // A missing or empty host falls back to the generic credentials message. Otherwise the
        // host is appended after a space.
        if (TextUtils.isEmpty(messageHost)) {
            message = z(R.string.credentials);
        } else {
            message = z(R.string.append_credentials) + " " + messageHost;
        }

        c.b.c.h_2.a builder = new c.b.c.h_2.a(l());
        // The realm is applied only when it is non-empty. The message is set either way.
        if (!TextUtils.isEmpty(titleRealm)) {
            builder.a.e = titleRealm;
            builder.a.g = message;
        } else {
            builder.a.g = message;
        }
        View view = LayoutInflater.from(l())
                .inflate(R.layout.basic_auth_form, null);
        builder.h(view);

        final c.b.c.i_2 activity =
                (c.b.c.i_2) i();

        // Cancel resumes the fragment in content_frame when it has a WebView, then answers the
        // request with nulls so it is not left pending. That fragment must be a
        // BaseModuleFragment.
        builder.c(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                BaseModuleFragment loadedFragment = (BaseModuleFragment)
                        activity.getSupportFragmentManager().I(R.id.content_frame);
                if (loadedFragment != null) {
                    if (loadedFragment.s_2 || loadedFragment.H()) {
                        if (loadedFragment.webView != null) {
                            loadedFragment.e0();
                        }
                    }
                }
                AuthCredentialsParser.respond(null, null, null, authRequest);
                FragmentUtils.dismissFragmentSafely(BasicAuthDialogFragment.this, ScrollState.Expanded.INSTANCE);
            }
        });
        builder.e(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String userName = ((EditText) view.findViewById(R.id.basic_auth_username_text)).getText().toString().trim();
                String password = ((EditText) view.findViewById(R.id.basic_auth_password_text)).getText().toString().trim();
                // Both fields are trimmed, so whitespace-only input counts as empty. That case
                // shows a toast and sends no response.
                if (!(TextUtils.isEmpty(userName) || TextUtils.isEmpty(password))) {
                    AuthCredentialsParser.respond(activity, userName, password, authRequest);
                    FragmentUtils.dismissFragmentSafely(BasicAuthDialogFragment.this, ScrollState.Expanded.INSTANCE);
                    return;
                }

                Dialogs.showToast(z(R.string.credentials), Toast.LENGTH_SHORT);
            }
        });

        return builder.a();
    }

    @Override
    public void O(Bundle savedInstanceState) {
        super.O(savedInstanceState);
        A0(true);
        J0(0, e0);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Only runs for a live ModuleActivity. Since cancel may already have called e0 on the
        // content fragment, e0 can run twice on one dismissal.
        super.onDismiss(dialog);
        Activity activity = (c.b.c.i_2) i();
        if (activity != null && !activity.isFinishing() && activity instanceof ModuleActivity) {
            ModuleActivity moduleActivity = (ModuleActivity) activity;
            moduleActivity.setLoaderVisible(false);
            BaseModuleFragment current = moduleActivity.currentFragment();
            if (current != null && current.H()) {
                current.e0();
            }
        }
    }
}
