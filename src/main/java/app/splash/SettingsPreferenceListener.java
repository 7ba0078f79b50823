package app.splash;

import androidx.preference.Preference;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

/**
 * Keeps the settings store and item it was created with; neither can be reassigned afterwards.
 * Turning the logging switch on schedules the five-day logging time-out, turning it off cancels it.
 * The time-out is unique work under one name, so the last position of the switch decides, in any visit.
 */
public final class SettingsPreferenceListener implements Preference.OnPreferenceChangeListener {

    public final WorkManager settingsStore;

    public final OneTimeWorkRequest settingsItem;

    static final String LOGGING_TIMEOUT = "logging_timeout";

    public SettingsPreferenceListener(WorkManager store, OneTimeWorkRequest item) {
        settingsStore = store;
        settingsItem = item;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        if (Boolean.TRUE.equals(newValue)) {
            settingsStore.enqueueUniqueWork(LOGGING_TIMEOUT, ExistingWorkPolicy.REPLACE, settingsItem);
        } else {
            settingsStore.cancelUniqueWork(LOGGING_TIMEOUT);
        }
        return true;
    }
}
