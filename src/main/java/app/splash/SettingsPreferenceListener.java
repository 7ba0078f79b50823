package app.splash;

import androidx.preference.Preference;

/**
 * Keeps the settings store and item it was created with; neither can be reassigned afterwards.
 */
public final class SettingsPreferenceListener implements Preference.d_2 {

    public final c.h0.v settingsStore;

    public final c.h0.p settingsItem;

    public SettingsPreferenceListener(c.h0.v store, c.h0.p item) {
        settingsStore = store;
        settingsItem = item;
    }
}
