/*
 * Supplies the default SharedPreferences for the application context held by
 * EntryPointDependencies2, looked up through PreferenceManager on each call.
 */
package app.dependencies

import android.content.SharedPreferences
import androidx.preference.PreferenceManager

class DefaultPreferencesProvider(
    private val dependencies: EntryPointDependencies2
) : () -> SharedPreferences {
    override fun invoke() = PreferenceManager.getDefaultSharedPreferences(dependencies.applicationContext)
}
