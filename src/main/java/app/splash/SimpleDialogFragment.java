/*
 * Shows a list of choices for a web-bridge request and reports the tapped index through a
 * registered JavaScript callback. onCreateDialog reads the choices, an optional title and message,
 * and the registry id from the arguments, then builds an AlertDialog around the list. A tap looks
 * up the listener by that id and sends a payload carrying the statusCallback argument and the
 * position under "button", then dismisses. onDismiss removes the id from
 * JavaScriptCallbackRegistry.callbacks, so the listener is reachable only from taps made before
 * the dialog closes.
 */
package app.splash;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.FragmentActivity;

import app.extensions.ScrollState;
import app.utils.AppExtensionsKt;
import app.webbridge.handlers.JavaScriptCallbackListener;
import app.webbridge.handlers.JavaScriptCallbackPayload;
import app.webbridge.handlers.JavaScriptCallbackRegistry;

import edu.ksom.webmobile.R;

import welbemex.tordelor.application.TordelorApplication;

import org.json.JSONException;
import org.json.JSONObject;

public class SimpleDialogFragment extends AppCompatDialogFragment implements AdapterView.OnItemClickListener {

    public static final String TAG = SimpleDialogFragment.class.getSimpleName();
    /**
     * Set in onCreateDialog, then read by onItemClick and onDismiss.
     */
    public String webBridgeRegistryId;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        Bundle bundle = getArguments();
        LayoutInflater inflater = LayoutInflater.from(getContext());

        View container = inflater.inflate(R.layout.fragment_simple_dialog, null, false);
        ListView mListView = container.findViewById(R.id.dlg_choices);
        FragmentActivity activity = getActivity();
        // When the fragment has no activity, the application's current activity hosts the builder.
        if (activity == null) {
            activity = TordelorApplication.instance.currentActivity;
        }
        // The choice strings are stored under the TAG key; without arguments the list has no
        // adapter.
        if (bundle != null) {
            mListView.setAdapter(new ChoiceAdapter(getContext(),
                    android.R.layout.simple_selectable_list_item, bundle.getStringArray(TAG)));
        }
        String title = null;
        String message = null;
        if (bundle != null) {
            title = bundle.getString("title");
            message = bundle.getString("message");
            webBridgeRegistryId = bundle.getString("javaScriptWebBridgeRegistryId");
        }
        mListView.setOnItemClickListener(this);
        // The title is set only when present, while the message is passed even if null.
        if (title != null) {
            return new AlertDialog.Builder(activity)
                    .setTitle(title)
                    .setMessage(message)
                    .setCancelable(true)
                    .setView(container)
                    .create();
        } else {
            return new AlertDialog.Builder(activity)
                    .setMessage(message)
                    .setCancelable(true)
                    .setView(container)
                    .create();
        }
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(true);
        setStyle(STYLE_NORMAL, R.style.AppTheme);
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        super.onDismiss(dialog);
        // Unregisters the callback when the dialog goes away, whether by a tap or a cancel.
        if (webBridgeRegistryId != null) {
            JavaScriptCallbackRegistry.callbacks.remove(webBridgeRegistryId);
        }
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        JSONObject data = new JSONObject();
        try {
            // For example, tapping the third row sends {"button":2}.
            data.put("button", position);
            JavaScriptCallbackListener listener = null;
            if (webBridgeRegistryId != null) {
                listener = JavaScriptCallbackRegistry.callbacks.get(webBridgeRegistryId);
            }
            if (listener != null) {
                if (getArguments() != null) {
                    // A missing statusCallback argument reads as 0, the Bundle default.
                    listener.onPayload(new JavaScriptCallbackPayload((int) getArguments().getInt("statusCallback"), data));
                }
            }
            // Inside the try block, so a JSONException skips the dismissal and leaves the dialog
            // open.
            AppExtensionsKt.dismissWithArgs(this, ScrollState.Expanded.INSTANCE);
        } catch (JSONException e) {
            // ignore this
        }
    }

    /**
     * Shows each string as one row of android's simple_selectable_list_item layout.
     */
    public class ChoiceAdapter extends ArrayAdapter<String> {
        public ChoiceAdapter(Context context, @LayoutRes int resource, @NonNull String[] objects) {
            super(context, resource, objects);
        }
    }

}
