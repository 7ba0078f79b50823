package app.splash;

import androidx.preference.Preference;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

/**
 * Keeps the settings store and item it was created with; neither can be reassigned afterwards.
 * Turning the logging switch on schedules the five-day logging time-out, turning it off cancels it.
 */
public final class SettingsPreferenceListener implements Preference.OnPreferenceChangeListener {

    public final WorkManager settingsStore;

    public final OneTimeWorkRequest settingsItem;

    public SettingsPreferenceListener(WorkManager store, OneTimeWorkRequest item) {
        settingsStore = store;
        settingsItem = item;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        if (Boolean.TRUE.equals(newValue)) {
            settingsStore.enqueue(settingsItem);
        } else {
            settingsStore.cancelWorkById(settingsItem.getId());
        }
        return true;
    }
}
