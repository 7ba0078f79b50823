/*
 * Keeps CookieItem entries in memory and persists them under one SharedPreferences key as a JSON
 * array of JSON object strings. The stored value is read once, when the store is built; if it is
 * absent or unreadable, the store starts with an empty CookieItemData. addCookieItem replaces an
 * entry and then writes the whole set back.
 */
package app.cookies

import android.content.SharedPreferences
import android.util.Log
import app.utils.parseJsonList
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.node.ObjectNode

internal class CookieItemStore(private val getSharedPreferences: () -> SharedPreferences) {

    val cookieItemData = getSharedPreferences().let { sharedPreferences ->
        sharedPreferences.getString("cookie_item_repository_data", null)?.let { jsonList ->
            try {
                val cookies = jsonList.parseJsonList(CookieItemFromJson)
                    CookieItemData(cookies.toMutableSet())
            } catch (t: Throwable) {
                Log.e("CookieItemData", "Error creating CookieItemData from JSON", t)

                null
            }
        }
    } ?: CookieItemData()

    @Synchronized
    fun addCookieItem(cookieItem: CookieItem) {
        synchronized(cookieItemData.items) {
            // Removal comes first because equality ignores setCookieHeader, so adding to a set
            // alone would keep the old header for the same domainAndPath and name.
            cookieItemData.items -= cookieItem
            cookieItemData.items += cookieItem
        }

        saveCookieItems()
    }

    fun saveCookieItems() {
        val sp = getSharedPreferences()
        val editor: SharedPreferences.Editor = sp.edit()

        val objectMapper = ObjectMapper()

        // Each item is serialized to its own JSON string, so the stored array holds strings rather
        // than nested objects.
        val array = cookieItemData.items.map {
            val itemMapper = ObjectMapper()
            val so: ObjectNode = itemMapper.createObjectNode()

            so.put("domainAndPath", it.domainAndPath)
            so.put("name", it.name)
            so.put("setCookieHeader", it.setCookieHeader)

            itemMapper.writeValueAsString(so)
        }

        val cookieItemsAsString = objectMapper.writeValueAsString(array)

        editor.putString("cookie_item_repository_data", cookieItemsAsString)

        editor.apply()
    }

}
