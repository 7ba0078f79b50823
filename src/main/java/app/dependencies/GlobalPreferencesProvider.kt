/*
 * A singleton supplier that returns AppPreferences.getGlobalPreferences() each time it is invoked.
 */
package app.dependencies

import android.content.SharedPreferences
import app.preferences.AppPreferences

object GlobalPreferencesProvider : () -> SharedPreferences {
    override fun invoke() = AppPreferences.getGlobalPreferences()
}
