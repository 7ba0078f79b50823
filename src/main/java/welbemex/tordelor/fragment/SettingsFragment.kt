package welbemex.tordelor.fragment

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.preference.Preference
import androidx.preference.PreferenceScreen
import androidx.preference.SwitchPreferenceCompat
import androidx.work.ListenableWorker
import androidx.work.Worker
import androidx.work.WorkerParameters
import app.splash.SettingsPreferenceListener
import c.h0.p
import c.h0.z.l
import c.v.f_2
import c.v.i_2
import c.v.j
import edu.ksom.webmobile.R
import java.util.concurrent.TimeUnit

/**
 * Shows the screen named by rootKey, or the whole root_preferences tree when it is null.
 */
class SettingsFragment : f_2() {
    var rootKey: String? = null
    val viewCache: MutableMap<Int, View> = mutableMapOf()

    class LoggingTimeoutWorker(appContext: Context, workerParams: WorkerParameters): Worker(appContext, workerParams) {
        override fun h(): ListenableWorker.a {
            // Turns the logging preference back off when the delayed request runs.
            val sharedPref = j.a(f_4)
            with(sharedPref.edit()) {
                putBoolean(f_4.getString(R.string.enable_logging_preference_key), false)
                apply()
            }

            return ListenableWorker.a.c_2()
        }
    }

    override fun E0(bundle: Bundle?, rootKey: String?) {
        // A null key leaves any key stored earlier in place.
        rootKey?.let {
            this.rootKey = it
        }
    }

    override fun T() {
        super.T()
        viewCache.clear()
    }

    override fun e0() {
        I = true

        val bindFragmentRootKey = rootKey

        val prefManager = a0
                ?: throw RuntimeException("This should be called after super.onCreate.")
        val context = l()
        prefManager.e = true
        val inflater = i_2(context, prefManager)
        val xml = context.resources.getXml(R.xml.root_preferences)
        // The parser is closed even when inflation throws.
        val inflated = try {
            inflater.c(xml, null)
        } finally {
            xml.close()
        }
        val preferenceScreen = inflated as PreferenceScreen
        preferenceScreen.p(prefManager)
        prefManager.d?.apply()
        var dataChanged = false
        prefManager.e = false
        var screen: Preference? = preferenceScreen

        if (bindFragmentRootKey != null) {
            screen = preferenceScreen.H(bindFragmentRootKey)
            if (screen !is PreferenceScreen)
                throw IllegalArgumentException("Preference object with key $bindFragmentRootKey is not a PreferenceScreen")
        }
        val newScreen = screen as PreferenceScreen

        // Compared by identity, so calling this again with the same screen neither unbinds nor
        // reposts.
        if (newScreen !== prefManager.g) {
            // New data set; unbind the old preference screen
            prefManager.g?.t()
            // Set the new screen
            prefManager.g = newScreen
            dataChanged = true
        }

        if (dataChanged && newScreen != null) {
            c0 = true

            // Skips posting while message 1 is still queued, so repeated changes post it once.
            if (d0 && !f0.hasMessages(1)) {
                f0.obtainMessage(1).sendToTarget()
            }
        }

        val loggingPreference: Preference? = d(z(R.string.enable_logging_preference_key))
        // Without a switch under that key, no timeout listener is attached.
        val switchPreference = loggingPreference as? SwitchPreferenceCompat ?: return
        // Turn logging off again after five days
        val builder = p.a(LoggingTimeoutWorker::class.java)
        // 5 days = 432,000,000 ms.
        builder.b.g = TimeUnit.DAYS.toMillis(5L)
        // Rejects a delay that, added to the current time, would pass Long.MAX_VALUE.
        if (Long.MAX_VALUE - System.currentTimeMillis() <= builder.b.g) {
            throw IllegalArgumentException("The given initial delay is too large and will cause an overflow!")
        }
        val loggingTimeoutWorkRequest = builder.a() as p
        val workManager = l.a(r0())
        switchPreference.j = SettingsPreferenceListener(workManager, loggingTimeoutWorkRequest)
    }

}
