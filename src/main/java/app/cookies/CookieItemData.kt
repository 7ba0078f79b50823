package app.cookies

import okhttp3.HttpUrl

/**
 * Defaults to an empty mutable set.
 */
internal class CookieItemData(val items: MutableCollection<CookieItem> = mutableSetOf()) {

    /**
     * Finds the cookie [name] stored for the root of the url's host or, failing that,
     * for the shortest prefix of its path.
     */
    fun findCookie(collection: Collection<CookieItem>, url: HttpUrl, name: String): CookieItem? {
        // The root key, url.host plus "/", is tried before any path prefix. With host "h" and
        // url.pathSegments ["x", "y"], keys tried are "h/", "h/x", "h/x/y".
        var foundCookieItem = findExactCookie(collection, "${url.host}/", name)

        if (foundCookieItem == null) {
            var currentPath = ""

            for (pathElement in url.pathSegments) {
                currentPath += "/${pathElement}"

                foundCookieItem = findExactCookie(collection, url.host + currentPath, name)

                // The shortest matching prefix wins.
                if (foundCookieItem != null) {
                    break
                }
            }
        }

        return foundCookieItem

    }

    fun findExactCookie(
        collection: Collection<CookieItem>,
        domainAndPath: String?,
        name: String
    ): CookieItem? {
        // The first match in the collection's iteration order is returned.
        return collection.firstOrNull {
            it.domainAndPath == domainAndPath && it.name == name
        }
    }

/**
 * Equal when the item collections are equal.
 */
override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as CookieItemData

        if (items != other.items) return false

        return true
    }

    override fun hashCode(): Int {
        return items.hashCode()
    }

}
