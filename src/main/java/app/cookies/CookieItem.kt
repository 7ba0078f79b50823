package app.cookies

/**
 * Contains information for a cookie.
 * @property domainAndPath The domain and path associated with the URL the cookie was set on.
 * @property name The name of the cookie.
 * @property setCookieHeader The content of the cookie.
 */
internal class CookieItem(
        val domainAndPath: String,
        val name: String,
        val setCookieHeader: String,
) {
    /**
     * Identity is domainAndPath plus name; items differing only in setCookieHeader are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as CookieItem

        if (domainAndPath != other.domainAndPath) return false
        if (name != other.name) return false

        return true
    }

    override fun hashCode(): Int {
        // Uses the same two fields as equals, keeping equal items in the same hash bucket.
        var result = domainAndPath.hashCode()
        result = 31 * result + name.hashCode()
        return result
    }

    override fun toString(): String {
        return "CookieItem(domainAndPath=$domainAndPath, name=$name, setCookieHeader=$setCookieHeader)"
    }
}
