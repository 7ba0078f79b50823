/*
 * Turns the login result extras into LoginParams, lets the app-lock handler process them if it
 * accepts them, then replaces the LoginActivity with the content activity. The content activity is
 * started whether or not the handler accepted the params.
 */
package app.activity;

import android.content.Intent;
import android.os.Bundle;

import app.dependencies.DependenciesHolder;
import app.login.params.LoginParams;
import app.login.params.LoginParamsHandler;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import welbemex.tordelor.activity.LoginActivity;
import welbemex.tordelor.application.TordelorApplication;
import welbemex.tordelor.content.TordelorContentActivity;

public final class LoginResultTask implements kotlin.jvm.functions.Function0 {

    public final LoginActivity activity;
    public final Bundle extras;

    public LoginResultTask(final LoginActivity activity, final Bundle extras) {
        this.activity = activity;
        this.extras = extras;
    }

    @Override
    public final Object invoke() {
        final LoginActivity activity = this.activity;
        final Bundle extras = this.extras;

        // map every extra to its string value
        final Set<String> keys = extras.keySet();
        final int capacity = keys.size();
        // Capacity is the key count with a floor of 16, so 3 extras still get 16 slots.
        // LinkedHashMap keeps the bundle's key order.
        final Map<String, String> values = new LinkedHashMap<>(capacity < 16 ? 16 : capacity);
        for (final String key : keys) {
            final Object value = extras.get(key);
            // Null extras are kept as null entries rather than dropped, so every key reaches
            // fromResponseMap.
            values.put(key, value != null ? value.toString() : null);
        }

        LoginParams params = LoginParams.Companion.fromResponseMap(values, null);
        final LoginParamsHandler handler = DependenciesHolder.INSTANCE
                .getDependencies((TordelorApplication) activity.getApplication())
                .getAppLock();

        if (handler.canHandle(params)) {
            handler.handle(params);
        }

        // Finishing after starting the content activity takes the login screen off the back stack.
        activity.startActivity(new Intent(activity, TordelorContentActivity.class));
        activity.finish();

        return kotlin.Unit.INSTANCE;
    }
}
