/*
 * A singleton function that returns the global SharedPreferences from AppPreferences, looking them
 * up again on every call.
 */
package app.dependencies

import android.content.SharedPreferences
import app.preferences.AppPreferences

internal object GlobalPreferencesLookup : () -> SharedPreferences {
    override fun invoke(): SharedPreferences {
        return AppPreferences.getGlobalPreferences()
    }
}
