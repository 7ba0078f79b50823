/*
 * Wraps an optional URL string as a MutableRenviTro, or null for null input. firstPathSegment
 * parses the wrapped id and returns its first segment or null.
 */
package app.nav2

import android.net.Uri
import app.renvitro.RenviTroCreator
import app.renvitro.MutableRenviTro

class PluginUrl(url: String?) {
    val url: MutableRenviTro? = url?.let { RenviTroCreator.create(it) }
    fun firstPathSegment(): String? {
        return url?.let { Uri.parse(it.id) }?.let {
            if (it.pathSegments.size > 0) {
                it.pathSegments[0]
            } else {
                null
            }
        }
    }
}
