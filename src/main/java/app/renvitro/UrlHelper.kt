/*
 * Helpers for reading a link's query parameters and choosing which of its URIs to use, plus the
 * Criteria and MatchResult types that describe a URL comparison and its outcome.
 */
package app.renvitro

import android.net.Uri
import app.utils.nullIfEmpty

object UrlHelper {

    fun getQueryParameterMap(uri: Uri) : Map<String, List<String>?> {
        // Null names and null values are dropped, and each name's list passes through nullIfEmpty,
        // which is why the map's value type is nullable.
        return uri.queryParameterNames.filterNotNull()
            .associateWith { uri.getQueryParameters(it).filterNotNull().nullIfEmpty() }
    }

    data class Criteria(val urlType: UrlType = UrlType.EXTERNAL, val isIncludeQuery: Boolean = true, val isIncludeFragment: Boolean = true) {

        enum class UrlType {
            ABSOLUTE,
            EXTERNAL,
            INTERNAL
        }

    }

    fun getUriForCriteria(renviTro: LinkInfo, criteria: Criteria) : Uri? {
        // Only urlType is read here; isIncludeQuery and isIncludeFragment are not consulted.
        return when(criteria.urlType) {
            Criteria.UrlType.ABSOLUTE -> renviTro.iconUri
            Criteria.UrlType.EXTERNAL -> renviTro.targetUri
            Criteria.UrlType.INTERNAL -> renviTro.uri
        }
    }

    sealed class MatchResult {

        object Match : MatchResult()

        data class Mismatch(
            val criteria: Criteria,
            val isNullComparision: Boolean = false,
            val isSchemeMismatch: Boolean = false,
            val isHostMismatch: Boolean = false,
            val isPathMismatch: Boolean = false,
            val isQueryMismatch: Boolean = false,
            val isFragmentMismatch: Boolean = false
            ) : MatchResult()

    }
}
