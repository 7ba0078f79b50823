/*
 * Parses one JSON object string into a CookieItem; any parse error or missing field is logged and
 * turns into null instead of an exception.
 */
package app.cookies

import android.util.Log
import app.utils.textField
import app.utils.parseJsonTree

/**
 * Constructs instances of [CookieItem] from their JSON representation.
 */
internal object CookieItemFromJson: (String) -> CookieItem? {

    override fun invoke(jsonString: String): CookieItem? {
        return try {
            val jsonObjectFromString = jsonString.parseJsonTree()

            val domainAndPath = jsonObjectFromString.textField("domainAndPath")
            val name = jsonObjectFromString.textField("name")
            val setCookieHeader = jsonObjectFromString.textField("setCookieHeader")

            if(domainAndPath != null && name != null && setCookieHeader != null) {

                CookieItem(
                    domainAndPath,
                    name,
                    setCookieHeader
                )
            } else {
                // A missing field is thrown on purpose so that the catch below logs it and returns
                // null, the same as a malformed string.
                throw Exception("Null value when trying to create CookieItem")
            }
        } catch (t: Throwable) {

            Log.e("CookieItem", "Error creating CookieItem from JSON", t)

            null
        }
    }

}
