/*
 * Predicate that accepts every URL and cookie, so nothing is filtered out.
 */
package app.cookies

import okhttp3.Cookie
import okhttp3.HttpUrl

val KeepAllCookiesPredicate = { _: HttpUrl, _: Cookie -> true }
