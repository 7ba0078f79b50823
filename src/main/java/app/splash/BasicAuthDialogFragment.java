/*
 * Shows an HTTP basic-auth prompt built from the "host" and optional "realm" arguments, with a
 * username and password form. It answers the pending authRequest through
 * AuthCredentialsParser.respond. OK with both fields filled passes the activity and the
 * credentials; cancel, or OK with an empty field, passes nulls. Cancel and dismissal both call
 * onResume on the visible content fragment, so its WebView resumes and the page gets a pageshow
 * event.
 */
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

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDialogFragment;

import app.utils.AppExtensionsKt;
import app.extensions.ScrollState;
import app.network.page.AuthCredentialsParser;
import app.dialogs.Dialogs;

import edu.ksom.webmobile.R;

import welbemex.tordelor.activity.ModuleActivity;

public class BasicAuthDialogFragment extends AppCompatDialogFragment {

    public static final String TAG = BasicAuthDialogFragment.class.getSimpleName();
    /**
     * Nothing in this class assigns it. It must be set before either button is pressed, because
     * every response passes it on.
     */
    public AuthCredentialsParser.CredentialsInfo authRequest;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        Bundle arguments = getArguments();
        // A missing or empty host falls back to the plain credentials message. A host value h
        // gives the append_credentials text, a space, then h.
        String messageHost = arguments.getString("host");
        String titleRealm = arguments.containsKey("realm")
            ? arguments.getString("realm")
            : null;

        String message;
        if (TextUtils.isEmpty(messageHost)) {
            message = getString(R.string.credentials);
        } else {
            message = getString(R.string.append_credentials) + " " + messageHost;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        // The realm becomes the title only when it is non-empty. The message is shown in both
        // branches.
        if (!TextUtils.isEmpty(titleRealm)) {
            builder.setTitle(titleRealm);
            builder.setMessage(message);
        } else {
            builder.setMessage(message);
        }
        View view = LayoutInflater.from(getContext())
                .inflate(R.layout.basic_auth_form, null);
        builder.setView(view);

        final AppCompatActivity activity =
                (AppCompatActivity) getActivity();

        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Looks up whatever sits in content_frame and casts it to BaseModuleFragment. It
                // calls onResume directly only when that fragment is resumed or visible and has a
                // WebView.
                BaseModuleFragment loadedFragment = (BaseModuleFragment)
                        activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
                if (loadedFragment != null) {
                    if (loadedFragment.isResumed() || loadedFragment.isVisible()) {
                        if (loadedFragment.webView != null) {
                            loadedFragment.onResume();
                        }
                    }
                }
                // Null activity and null credentials tell the parser the request was declined.
                AuthCredentialsParser.respond(null, null, null, authRequest);
                AppExtensionsKt.dismissWithArgs(BasicAuthDialogFragment.this, ScrollState.Expanded.INSTANCE);
            }
        });
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String userName = ((EditText) view.findViewById(R.id.basic_auth_username_text)).getText().toString().trim();
                String password = ((EditText) view.findViewById(R.id.basic_auth_password_text)).getText().toString().trim();
                // Both fields are trimmed, so whitespace-only input counts as empty. That case
                // shows a toast and answers the request with nulls, as cancel does.
                if (!(TextUtils.isEmpty(userName) || TextUtils.isEmpty(password))) {
                    AuthCredentialsParser.respond(activity, userName, password, authRequest);
                    AppExtensionsKt.dismissWithArgs(BasicAuthDialogFragment.this, ScrollState.Expanded.INSTANCE);
                    return;
                }

                // AlertDialog buttons close the dialog after their listener runs. So the empty
                // case does not leave the form open for another try.
                AuthCredentialsParser.respond(null, null, null, authRequest);
                Dialogs.showToast(getString(R.string.credentials), Toast.LENGTH_SHORT);
            }
        });

        return builder.create();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Keeps the normal dialog style and reuses the fragment's current theme.
        setStyle(STYLE_NORMAL, getTheme());
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Only runs for a live ModuleActivity. Since cancel may already have called onResume on the
        // content fragment, onResume can run twice on one dismissal.
        super.onDismiss(dialog);
        Activity activity = (AppCompatActivity) getActivity();
        if (activity != null && !activity.isFinishing() && activity instanceof ModuleActivity) {
            ModuleActivity moduleActivity = (ModuleActivity) activity;
            moduleActivity.setLoaderVisible(false);
            BaseModuleFragment current = moduleActivity.currentFragment();
            if (current != null && current.isVisible()) {
                current.onResume();
            }
        }
    }
}
