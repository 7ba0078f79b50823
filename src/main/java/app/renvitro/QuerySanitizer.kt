/*
 * Parses an '&'-separated query into sanitized entries and decodes its escapes. parseQuery splits
 * the pairs and hands each one to the inherited UrlQuerySanitizer machinery, which calls back into
 * the overridden unescape. unescape turns '+' into a space and decodes each run of consecutive %XX
 * escapes in a single URLDecoder call, so a multi-byte UTF-8 sequence such as %C3%A9 becomes one
 * character instead of separate broken bytes.
 */
package app.renvitro

import android.net.UrlQuerySanitizer
import app.utils.nullIfBlank
import java.net.URLDecoder
import java.util.StringTokenizer
import java.util.regex.Pattern

class QuerySanitizer : UrlQuerySanitizer() {

    override fun parseQuery(query: String) {
        // Clearing first keeps entries from an earlier parse out of the result.
        clear()
        val tokenizer = StringTokenizer(query, "&")
        while (tokenizer.hasMoreElements()) {
            val value: String = tokenizer.nextToken()
            // Empty tokens, as in "a&&b", are skipped.
            if (value.isNotEmpty()) {
                val pos: Int = value.indexOf('=')
                if (pos < 0) {
                    val unescapedName: String = unescape(value)
                    addSanitizedEntry(unescapedName, null)
                } else {
                    // Only the first '=' splits, so "a=b=c" gives name "a" and value "b=c".
                    val name: String = value.substring(0, pos)
                    val v: String = value.substring(pos + 1)
                    parseEntry(name, v)
                }
            }
        }
    }

    override fun unescape(string: String): String {
        val matcher = Pattern.compile("[+%]").matcher(string)
        if (!matcher.find()) return string

        var start = matcher.start()
        val length = string.length
        val builder = StringBuilder(length)
        builder.append(string.substring(0, start))

        while(start < length) {
            var value = string[start].toString()

            when {
                value == "+" -> {
                    value = " "
                }
                // A '%' with fewer than two characters after it is copied unchanged.
                value == "%" && start+2 < length -> {
                    // Collect the run of consecutive %XX escapes starting here
                    val remaining = string.substring(start)
                    var encoded = ""
                    for (idx in 0..remaining.length step 3) {
                        if (idx + 2 >= remaining.length || remaining[idx] != '%') break
                        val first = remaining[idx + 1]
                        val second = remaining[idx + 2]
                        if (!isHexDigit(first) || !isHexDigit(second)) break
                        encoded = "$encoded%$first$second"
                    }
                    val portionToUnescape = encoded.nullIfBlank()
                    if (portionToUnescape != null) {
                        value = URLDecoder.decode(portionToUnescape, "UTF-8")
                        // This moves start to the last character of the run, and start++ below
                        // then steps past it. For example, "a+b%41%42c" decodes "%41%42" to "AB"
                        // and continues at 'c', giving "a bABc".
                        start += portionToUnescape.length - 1
                    }
                }

            }
            builder.append(value)
            start++
        }


        return builder.toString()
    }

}
