/*
 * Shows a preference screen from root_preferences and gives the logging switch a listener built
 * from WorkManager and a one-time request. That request's worker writes false to the logging key
 * in the default shared preferences. The framework's rootKey is copied into a field, and viewCache
 * is emptied when the view is destroyed.
 */
package welbemex.tordelor.fragment

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.preference.Preference
import androidx.preference.SwitchPreferenceCompat
import androidx.work.ListenableWorker
import androidx.work.Worker
import androidx.work.WorkerParameters
import app.splash.SettingsPreferenceListener
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceManager
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import edu.ksom.webmobile.R
import java.util.concurrent.TimeUnit

class SettingsFragment : PreferenceFragmentCompat() {
    var rootKey: String? = null
    val viewCache: MutableMap<Int, View> = mutableMapOf()

    /**
     * Runs once the delay has passed and always reports success; apply() queues the disk write
     * without waiting for it to finish.
     */
    class LoggingTimeoutWorker(appContext: Context, workerParams: WorkerParameters): Worker(appContext, workerParams) {
        override fun doWork(): ListenableWorker.Result {
            val sharedPref = PreferenceManager.getDefaultSharedPreferences(applicationContext)
            with(sharedPref.edit()) {
                putBoolean(applicationContext.getString(R.string.enable_logging_preference_key), false)
                apply()
            }

            return ListenableWorker.Result.success()
        }
    }

    override fun onCreatePreferences(bundle: Bundle?, rootKey: String?) {
        // A null argument keeps the stored key, so the last named screen is shown again rather
        // than the root.
        rootKey?.let {
            this.rootKey = it
        }
        // Inflates root_preferences and shows the screen named by rootKey (an unknown key or one
        // that is not a PreferenceScreen throws).
        setPreferencesFromResource(R.xml.root_preferences, this.rootKey)

        val loggingPreference: Preference? = findPreference(getString(R.string.enable_logging_preference_key))
        // If the key is missing or the preference is not a switch, no listener is attached.
        val switchPreference = loggingPreference as? SwitchPreferenceCompat ?: return
        // Turn logging off again after five days (432,000,000 ms); a delay that would overflow
        // the current time is rejected by the builder.
        val loggingTimeoutWorkRequest = OneTimeWorkRequest.Builder(LoggingTimeoutWorker::class.java)
            .setInitialDelay(TimeUnit.DAYS.toMillis(5L), TimeUnit.MILLISECONDS)
            .build()
        // requireContext() throws if the fragment is not attached to a context.
        val workManager = WorkManager.getInstance(requireContext())
        switchPreference.onPreferenceChangeListener = SettingsPreferenceListener(workManager, loggingTimeoutWorkRequest)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        viewCache.clear()
    }
}
