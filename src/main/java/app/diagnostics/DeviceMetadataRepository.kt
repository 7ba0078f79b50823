package app.diagnostics

import android.content.SharedPreferences
import android.os.Bundle

import java.util.UUID

/**
 * Repository for device metadata such as session ID, app ID, build ID, etc.
 * Metadata is generally accessed via [DeviceInformation.create] to get an immutable snapshot
 */
class DeviceMetadataRepository(
    val getSharedPreferences: () -> SharedPreferences,
    metadata: Bundle,
) {
    // Per-launch ID and metadata from the Bundle
    val launchId = UUID.randomUUID().toString()
    /**
     * These are read once from the Bundle at construction and are null when a key is absent.
     */
    val appVersion = metadata.getString("AppVersionName")
    val buildId = metadata.getString("BuildId")
    val appId = metadata.getString("AppId")

    /**
     * This is false until the preference has been written.
     */
    fun isLoggingEnabled(): Boolean {
        return getSharedPreferences.invoke().getBoolean("enable_logging", false)
    }

    /**
     * Passing null removes the key, so later snapshots report a null session ID.
     */
    fun setSessionId(sessionId: String?) {
        val editor = getSharedPreferences.invoke().edit()
        if (sessionId != null) {
            editor.putString("session_id", sessionId)
        } else {
            editor.remove("session_id")
        }
        editor.apply()
    }
}
