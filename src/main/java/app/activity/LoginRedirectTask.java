/*
 * Kotlin callback that posts a LoginRunnable built from the LoginActivity and extras to that
 * activity's UI thread, then returns Unit without waiting for it to run.
 */
package app.activity;

import android.os.Bundle;

import welbemex.tordelor.activity.LoginActivity;

public final class LoginRedirectTask implements kotlin.jvm.functions.Function0 {

    public final LoginActivity activity;
    public final Bundle extras;

    public LoginRedirectTask(final LoginActivity activity, final Bundle extras) {
        this.activity = activity;
        this.extras = extras;
    }

    @Override
    public final Object invoke() {
        final LoginActivity activity = this.activity;
        final Bundle extras = this.extras;
        activity.runOnUiThread(new LoginRunnable(activity, extras));
        return kotlin.Unit.INSTANCE;
    }
}
