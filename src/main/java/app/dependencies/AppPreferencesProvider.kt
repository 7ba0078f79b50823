/*
 * A singleton supplier that returns AppPreferences.getAppPreferences(), the same source that
 * AppPreferencesFactory reads.
 */
package app.dependencies

import android.content.SharedPreferences
import app.preferences.AppPreferences

object AppPreferencesProvider : () -> SharedPreferences {
    override fun invoke(): SharedPreferences = AppPreferences.getAppPreferences()
}
