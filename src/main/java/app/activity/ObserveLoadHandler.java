/*
 * Runs when the snackbar dialog fragment is handed over and starts the version check for the
 * module activity. It reads the activity's InteropChecker from the app state and wraps the
 * activity, the dialog and the checker in an ObserveResultHandler, which receives the check's
 * result.
 */
package app.activity;

import app.utils.AppExtensionsKt;
import app.content.InteropChecker;
import app.splash.SnackbarDialogFragment;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import welbemex.tordelor.activity.ModuleActivity;

public final class ObserveLoadHandler implements Function1<SnackbarDialogFragment, Unit>
{

    public final ModuleActivity activity;

    public ObserveLoadHandler(ModuleActivity activity)
    {
        this.activity = activity;
    }


    @Override
    public final Unit invoke(final SnackbarDialogFragment o) {
        final ModuleActivity activity = this.activity;
        final SnackbarDialogFragment dialogFragment = o;
        final InteropChecker interopChecker = activity.tordelorAppState.getPreferences();

        // The same checker instance is given to both the result handler and the check, so the
        // result is acted on with the checker that produced it.
        final ObserveResultHandler lVar = new ObserveResultHandler(activity, dialogFragment, interopChecker);

        AppExtensionsKt.launchVersionCheck(interopChecker, activity, null, (Function1) lVar);

        return Unit.INSTANCE;
    }
}
