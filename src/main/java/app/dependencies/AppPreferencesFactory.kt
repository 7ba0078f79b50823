/*
 * A stateless singleton () -> SharedPreferences that returns AppPreferences.getAppPreferences() on
 * every call.
 */
package app.dependencies

import android.content.SharedPreferences
import app.preferences.AppPreferences

object AppPreferencesFactory : () -> SharedPreferences {
    override fun invoke() = AppPreferences.getAppPreferences()
}
