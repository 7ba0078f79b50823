package app.core.config;

import app.preferences.AppPreferences;

/** The site's base URL, as RenviTroCreator asks for it (null while none is stored). */
public final class BaseUrlSupplier implements kotlin.jvm.functions.Function0<String> {

    public static final BaseUrlSupplier INSTANCE = new BaseUrlSupplier();

    @Override
    public final String invoke() {
        return AppPreferences.getBaseUrl();
    }
}
