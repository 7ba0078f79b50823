/*
 * Handles the result of the version check that ObserveLoadHandler starts. It always dismisses the
 * dialog first. A true result opens the content activity with the current intent and closes this
 * one; a false result posts LoadIntentTask to the UI thread.
 */
package app.activity;

import app.content.InteropChecker;
import app.splash.SnackbarDialogFragment;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import welbemex.tordelor.activity.ModuleActivity;

public final class ObserveResultHandler implements Function1<Object, Object>
{

    public final ModuleActivity activity;
    public final SnackbarDialogFragment dialog;
    public final InteropChecker interopChecker;

    public ObserveResultHandler(ModuleActivity activty, SnackbarDialogFragment dialog, InteropChecker interopChecker)
    {
        this.activity = activty;
        this.dialog = dialog;
        this.interopChecker = interopChecker;
    }



    @Override
    public final Object invoke(final Object o) {
        final ModuleActivity activity = this.activity;
        final SnackbarDialogFragment dialog = this.dialog;
        final InteropChecker interopChecker = this.interopChecker;
        // The result must be a non-null Boolean; any other value makes the cast or the unboxing
        // throw before the dialog is dismissed.
        final boolean booleanValue = (Boolean)o;


        dialog.dismiss();

        if (booleanValue) {
            // The module activity's own intent is passed along, so the content activity gets the
            // same launch data.
            interopChecker.openContentActivity(activity, activity.getIntent());
            activity.finish();
        }
        else {
            // Posting with runOnUiThread is needed because LoadIntentTask touches views and
            // fragments.
            final Runnable r = new LoadIntentTask(activity);
            activity.runOnUiThread(r);
        }
        return Unit.INSTANCE;
    }
}
