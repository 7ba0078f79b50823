/*
 * Adapts a one-argument Kotlin function to the activity's page loader: the argument is cast to
 * String and passed to startPageLoad with true.
 */
package app.navigation2;

import welbemex.tordelor.activity.ModuleActivity;

public final class LoadUrlCallback implements kotlin.jvm.functions.Function1 {
    public final ModuleActivity activity;

    public LoadUrlCallback(ModuleActivity moduleActivity) {
        this.activity = moduleActivity;
    }

    @Override
    public final Object invoke(Object obj) {
        this.activity.startPageLoad((String) obj, true);
        return kotlin.Unit.INSTANCE;
    }
}
