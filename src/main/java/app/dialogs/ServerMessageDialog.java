/*
 * Run as a Runnable, it builds and shows an AlertDialog from a map of string entries on
 * TordelorApplication.instance.currentActivity. A cancel, or the cancel button, parses
 * cancelButtonURL and, depending on its action path, starts a HelloTask or LocateSiteTask with the
 * tracker's params plus the URL's header values. The confirm button parses confirmButtonWebURL and
 * either switches site or starts one of the same tasks without extra params. showingMessageDialog
 * is set only when the dialog is actually shown, and DialogDismissListener resets it on dismiss.
 */
package app.dialogs;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import app.utils.AppExtensionsKt;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import app.renvitro.MutableRenviTro;
import app.renvitro.RenviTroCreator;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import app.network.page.HelloRequest;
import app.network.page.HelloTask;
import app.network.page.LocateSiteTask;
import app.site.ReportingClient;
import app.navigation2.UrlNavigator;
import welbemex.tordelor.activity.ModuleActivity;
import welbemex.tordelor.application.TordelorApplication;

public class ServerMessageDialog implements Runnable {
    /**
     * Read by the keys "title", "message", "cancelButtonTitle", "cancelButtonURL",
     * "confirmButtonTitle" and "confirmButtonWebURL"; a missing key gives null, and values must be
     * strings because they are cast.
     */
    public final HashMap params;

    public ServerMessageDialog(final HashMap params) {
        this.params = params;
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original Throwable is thrown as it is; the
        // RuntimeException return type only lets callers write throw rethrow(...).
        throw (T) thrown;
    }

    @Override
    public void run() {
        // Because the current activity is passed to createDialog, the dialog joins its
        // pendingRequests when it is a ModuleActivity.
        final AlertDialog dialog = Dialogs.createDialog(TordelorApplication.instance.currentActivity, (String) this.params.get("title"), (String) this.params.get("message"));
        // One listener serves both a real cancel and the cancel button, so both run the same URL
        // handling.
        final DialogInterface.OnCancelListener listener = new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(final DialogInterface canceled) {
                try {
                    // The dialog may already be closing when this runs from a cancel, hence the
                    // dismissal only if it is still showing.
                    AppExtensionsKt.dismissIfShowing(dialog);
                    if (!TextUtils.isEmpty((CharSequence) params.get("cancelButtonURL"))) {
                        String cancelUrl = (String) params.get("cancelButtonURL");
                        // RenviTroCreator must be initialised first; otherwise its Exception is rethrown out of
                        // the listener.
                        MutableRenviTro url = RenviTroCreator.INSTANCE.create(cancelUrl);
                        // A null result from create ends the handling without starting any task.
                        if (url != null) {
                            String action = url.getAction();
                            if (action != null) {
                                // Each URL header with a non-null string value is put into the map
                                // returned by getParams as a one-element list; for example, header
                                // "site" with value "12" becomes "site" -> ["12"].
                                Map commonParams = ReportingClient.getTracker().getParams();

                                try {
                                    for (String key : url.getHeaders().keySet()) {
                                        String value = url.getStringValue(key);
                                        if (value != null) {
                                            commonParams.put(key, Collections.singletonList(value));
                                        }
                                    }
                                } catch (Exception ex) {
                                    String tag = Dialogs.logTag;
                                    // A failure while reading headers is logged; the request
                                    // still runs with the entries copied so far.
                                    Log.w(tag, ex.toString(), ex);
                                }

                                // The task is chosen by substring match on the action, so any
                                // action containing "/tordelor/hello.json" counts; other actions
                                // start nothing.
                                if (action.contains("/tordelor/hello.json")) {
                                    // No new HelloTask is started while
                                    // HelloRequest.requestInFlight is true.
                                    if (!HelloRequest.requestInFlight) {
                                        AppCompatActivity current = TordelorApplication.instance.currentActivity;
                                        new HelloTask(current, commonParams).execute(new Void[0]);
                                    }
                                } else if (action.contains("/tordelor/locatesite.json")) {
                                    AppCompatActivity current = TordelorApplication.instance.currentActivity;
                                    final LocateSiteTask task = new LocateSiteTask(current, commonParams);
                                    // The listener removes itself on its first call, so the splash
                                    // step runs once for this task, and only if the activity
                                    // current at that time is a ModuleActivity.
                                    task.completionEvents.addListener(new Function1<Unit, Unit>() {
                                        @Override
                                        public Unit invoke(Unit completed) {
                                            task.completionEvents.removeListener(this);
                                            AppCompatActivity activity = TordelorApplication.instance.currentActivity;
                                            if (activity instanceof ModuleActivity) {
                                                UrlNavigator.showSplashFragment((ModuleActivity) activity, false);
                                            }
                                            return Unit.INSTANCE;
                                        }
                                    });

                                    // The listener is registered before execute, so it is in place
                                    // before the task can complete.
                                    task.execute(new Void[0]);

                                }
                            }
                        }

                    }
                } catch (Throwable thrown) {
                    // Any Throwable from the URL handling, including checked ones, leaves onCancel
                    // unwrapped.
                    throw rethrow(thrown);
                }

            }
        };
        dialog.setOnCancelListener(listener);
        // Lets the back key cancel the dialog, which runs the same URL handling as the cancel
        // button.
        dialog.setCancelable(true);
        // The cancel button is added only when cancelButtonTitle is non-empty. It calls the cancel
        // listener directly, because a button click dismisses the dialog rather than cancelling
        // it.
        if (!TextUtils.isEmpty((CharSequence) this.params.get("cancelButtonTitle"))) {
            dialog.setButton(-2, (CharSequence) this.params.get("cancelButtonTitle"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    listener.onCancel(dialog);
                }
            });
        }

        // Whether the confirm button exists depends on confirmButtonWebURL, while its label comes
        // from confirmButtonTitle, which may be null.
        if (!TextUtils.isEmpty((CharSequence) this.params.get("confirmButtonWebURL"))) {
            dialog.setButton(-1, (CharSequence) this.params.get("confirmButtonTitle"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface clicked, int which) {
                    try {
                        AppExtensionsKt.dismissIfShowing(dialog);
                        String confirmUrl = (String) params.get("confirmButtonWebURL");
                        MutableRenviTro url = RenviTroCreator.INSTANCE.create(confirmUrl);
                        if (url != null) {
                            // A private URL cancels the running LocateSiteTask, if any, and
                            // switches site, then returns without looking at the action.
                            if (url.isPrivate()) {
                                AsyncTask task = LocateSiteTask.currentTask;
                                if (task != null) {
                                    task.cancel(true);
                                }

                                UrlNavigator.switchSite(TordelorApplication.instance.currentActivity, url);
                                Log.w(Dialogs.logTag, "site switch time");
                                return;
                            }
                            String action = url.getAction();
                            if (action != null) {
                                // Same dispatch as the cancel path, but the tasks get no extra
                                // params and the locate-site task has no splash listener.
                                if (action.contains("/tordelor/hello.json")) {
                                    if (!HelloRequest.requestInFlight) {
                                        AppCompatActivity current = TordelorApplication.instance.currentActivity;
                                        new HelloTask(current).execute(new Void[0]);
                                    }
                                } else if (action.contains("/tordelor/locatesite.json")) {
                                    AppCompatActivity current = TordelorApplication.instance.currentActivity;
                                    new LocateSiteTask(current).execute(new Void[0]);
                                }
                            }
                        }
                    } catch (Throwable thrown) {
                        throw rethrow(thrown);
                    }

                }
            });
        }

        // Dismissal by any path therefore resets showingMessageDialog and clears dialogParams.
        dialog.setOnDismissListener(DialogDismissListener.instance);
        Activity current = TordelorApplication.instance.currentActivity;
        // If the current activity is finishing, the dialog is built but never shown, and
        // showingMessageDialog is left unchanged.
        if (current != null && !current.isFinishing()) {
            Dialogs.showingMessageDialog = true;
            AppExtensionsKt.showSafely(dialog);
        }

    }
}
