/*
 * Picks the start URL from the app metadata Bundle and stored preferences, and replays it to
 * collectors as a LocationSwitch through switchState.
 */
package app.network.page

import android.content.SharedPreferences
import android.os.Bundle
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

class LaunchUrlStore(
    appMetadata: Bundle,
    val preferences: SharedPreferences,
) {

    private val launchUrl = appMetadata.getString("TordelorURL")?.trim().orEmpty()

    val switchLazy = lazy {
        LocationSwitch(resolveLaunchUrl(), resolveLaunchUrl())
    }

    val switchFlow: MutableSharedFlow<Switch> = MutableSharedFlow<Switch>(
        replay = 1,
        extraBufferCapacity = Int.MAX_VALUE
    ).apply {
        // Resolving before saving launch_url compares against the previous launch's value; if
        // saved first, a changed metadata URL would lose to a stored TordelorURL.
        val value = switchLazy.value
        preferences.edit().apply {
            putString("launch_url", launchUrl)
        }.apply()
        tryEmit(value)
    }

    val switchState: SharedFlow<Switch> = switchFlow.asSharedFlow()

    fun resolveLaunchUrl(): String {
        // The metadata URL wins if it changed since the last launch; otherwise a stored TordelorURL
        // is preferred.
        return launchUrl.takeUnless {
            // E.g. metadata "a", saved launch_url "a" and saved TordelorURL "b" give "b"; with no
            // saved launch_url, "a" is returned.
            preferences.getString("launch_url", null)?.trim() == it
        } ?: preferences.getString("TordelorURL", null)?.trim() ?: launchUrl
    }
}
