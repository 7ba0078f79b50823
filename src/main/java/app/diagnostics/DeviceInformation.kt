/*
 * Captures an immutable snapshot of app and device metadata for diagnostic events. The create
 * factory reads the battery level from the last sticky battery broadcast. It takes the version,
 * build, app and launch IDs from the repository's fields. The session ID, installation ID and
 * logging flag are read from its shared preferences at the moment of the call.
 */
package app.diagnostics

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager

data class DeviceInformation(
    val version: String?,
    val buildId: String?,
    val appBundleId: String?,
    val batteryPercentage: Float?,
    val sessionId: String?,
    val launchId: String?,
    val installationId: String?,
    val loggingEnabled: Boolean?,
) {

    companion object {

        @JvmStatic
        fun create(
            context: Context,
            deviceMetadataRepository: DeviceMetadataRepository,
        ): DeviceInformation {
            // Get the battery percentage
            val battery = context.registerReceiver(
                null,
                IntentFilter(Intent.ACTION_BATTERY_CHANGED),
            )
            // Calling registerReceiver with a null receiver registers nothing and only returns the
            // current sticky battery intent. If that intent is null, the percentage stays null.
            val batteryPct: Float? = battery?.let { intent ->
                val level: Int = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
                val scale: Int = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1)
                // The product 100 * level is computed as an Int, and the division by scale is done
                // in floating point: level 45 with scale 50 gives 4500 / 50.0 = 90.0.
                100 * level / scale.toFloat()
            }

            return DeviceInformation(
                version = deviceMetadataRepository.appVersion,
                buildId = deviceMetadataRepository.buildId,
                appBundleId = deviceMetadataRepository.appId,
                batteryPercentage = batteryPct,
                sessionId = deviceMetadataRepository.getSharedPreferences.invoke()
                    .getString("session_id", null),
                launchId = deviceMetadataRepository.launchId,
                installationId = deviceMetadataRepository.getSharedPreferences.invoke()
                    .getString("installation_id", null),
                loggingEnabled = deviceMetadataRepository.isLoggingEnabled(),
            )
        }
    }
}
