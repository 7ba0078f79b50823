/*
 * Same as GlobalPreferencesLookup: returns the global SharedPreferences from AppPreferences,
 * looking them up on every call.
 */
package app.dependencies

import android.content.SharedPreferences
import app.preferences.AppPreferences

internal object GlobalPreferencesProvider2 : () -> SharedPreferences {
    override fun invoke(): SharedPreferences {
        return AppPreferences.getGlobalPreferences()
    }
}
