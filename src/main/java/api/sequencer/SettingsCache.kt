/*
 * Stores and loads JSON strings in SharedPreferences, fetching the preferences from the provider
 * on every call. Callers pass the serializer or parser for each key.
 */
package api.sequencer

import android.content.SharedPreferences

class SettingsCache(val sharedPreferencesProvider: () -> SharedPreferences) {


    /**
     * Every construction wipes any stored hello response.
     */
    init {
        removeKeys("helloResponseJson")
    }

    /**
     * When value or the serializer's result is null, nothing is written, so an older string under
     * key stays.
     */
    fun <T> putJson(key: String, value: T?, serializer: (T) -> String?) {
        sharedPreferencesProvider().edit().let { editor ->
            value?.let(serializer)?.let { editor.putString(key, it) }
            editor.apply()
        }
    }

    fun clearResponses() {
        removeKeys(
            "generalApiResponseKey", "helloResponseJson", "menusResponseJson",
            "messagingRegistrationResponseJson", "siteConfigResponseJson", "sitesResponseJson", "locateSiteResponseJson",
        )
    }

    fun removeKeys(vararg keys: String) = sharedPreferencesProvider().edit().also {editor ->
        keys.forEach(editor::remove)
    }.apply()

    fun <T> getJson(key: String, parser: (String)-> T?) = sharedPreferencesProvider().getString(key, null)?.let(parser)
}
