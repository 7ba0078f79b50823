/*
 * Parses a link string once at construction into a normalized Uri, a link type and query-parameter
 * collections, and derives every LinkInfo property from them. The init block resolves relative
 * links against the app URL and rewrites app-scheme or "kgo" web/api links onto the base URL. It
 * then sorts each query parameter into internal, pass-through and external maps, or into a list of
 * value-less names. If no type has been found, it falls back to the scheme and then to host
 * matching. The getters rebuild URLs by swapping the query for one of those maps, and the three
 * getter lambdas are read only during construction.
 */
package app.renvitro

import android.net.Uri
import android.net.UrlQuerySanitizer
import app.utils.constants.Constants
import app.utils.nullIfBlank
import app.utils.startsWithAny
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

/**
 * Construction throws for a blank string, or for a URL that still has no scheme after resolution.
 * All fields are fixed once init returns.
 */
class ImmutableRenviTroImpl(
    private val originalUrl: String,
    private val appUrlGetter: () -> String?,
    private val baseUrlGetter: () -> String?,
    private val applicationIdGetter: () -> String?
) : LinkInfo {

    /**
     * Checked only in the app-scheme branch, where any value outside this set becomes "web". A
     * _renvitro_type query value on another scheme is taken without this check.
     */
    private val validTypes = setOf("email", "phone", "sms", "share", "native_app", "native_plugin", "api", "web", "native_plugin", "site", "app", "unknown")

    /**
     * Holds the last _renvitro_navigationparent value, or null when the parameter is absent. It
     * drives category, isSelected and isDefault.
     */
    private var navigationParent: String? = null

    private val parsedUri: Uri

    override val type: String

    // app specific parameters
    private val nullParameterNames: List<String>
    /**
     * Keys starting with _kgologin_ or _renvitro_, except the lat, lon and capabilities ones. This
     * map backs parameters and uri.
     */
    private val internalParams: Map<String, List<String>>
    /**
     * Every other valued key, used by targetUri for special link types.
     */
    private val passThroughParams: Map<String, List<String>>
    /**
     * Every valued key whatever its prefix, plus the resolved type. It is therefore a superset of
     * the other two maps.
     */
    private val externalParams: Map<String, List<String>>

    init {
        if (originalUrl.isBlank()) {
            throw Exception("URI is blank")
        }
        // normalizeScheme lowercases the scheme, so the comparisons with "kgo", "mailto" and the
        // others ignore case.
        var uri = Uri.parse(originalUrl).normalizeScheme()

        // Mutable locals are filled here and only assigned to the val fields at the end of init.
        val nullParameterNames = mutableListOf<String>()
        val internalParams = mutableMapOf<String, MutableList<String>>()
        val passThroughParams = mutableMapOf<String, MutableList<String>>()
        val externalParams = mutableMapOf<String, MutableList<String>>()

        if (uri.isRelative) {
            // The host is null, try resolving the URL with the app url
            appUrlGetter()?.toHttpUrlOrNull()?.resolve(originalUrl)?.let {
                uri = Uri.parse(it.toString())
            }
        }

        var inferredType: String? = null
        // we parse the type from the host segment if the scheme is the application id or "kgo"
        val schemeToTest = uri.scheme ?: throw Exception("Unable to determine scheme for URI: $uri")
        // applicationIdGetter may return null, and then only "kgo" can match.
        if (listOf(applicationIdGetter(), "kgo").contains(schemeToTest)) {
            // The host takes priority over the _renvitro_type parameter.
            val potentialType =
                uri.host.nullIfBlank() ?: uri.getQueryParameter("_renvitro_type")

            if (validTypes.contains(potentialType)) {
                inferredType = potentialType
            }

            // This branch always leaves a type set, so a later _renvitro_type query value cannot
            // replace it.
            if (inferredType == null) inferredType = "web"

            if (listOf("web", "api").contains(inferredType)) {
                val newUri = Uri.parse(baseUrlGetter()).buildUpon()

                for (pathSegment in uri.pathSegments) {
                    newUri.appendPath(pathSegment)
                }

                if (!uri.encodedQuery.isNullOrEmpty()) {
                    val querySanitizer = createSanitizer(uri)
                    val sanitizedParameters = mutableListOf<String>()

                    for (parameter in querySanitizer.parameterList) {
                        // Parameters whose sanitizer value is null are kept as bare names rather
                        // than re-encoded key=value pairs.
                        if (parameter.mValue == null) {
                            sanitizedParameters.add(parameter.mParameter)
                            // Treat URLs with static parameters as a special case so we do not decode the parameter values
                        } else {
                            newUri.appendQueryParameter(parameter.mParameter, parameter.mValue)
                        }
                    }

                    if (sanitizedParameters.isNotEmpty()) {
                        // Bare names go before the valued query. Valued a=1 plus bare flag gives
                        // "flag&a=1", and with no valued part the query is just "flag".
                        val pass1Query = newUri.build().encodedQuery
                        val pass2Query =
                            sanitizedParameters.joinToString(prefix = "", separator = "&", postfix = if (!pass1Query.isNullOrEmpty()) "&" else "") {
                                // urlQuerySanitizer.unescape encodes keys with special characters (like "[" and ']') into a single percent-encoded byte, e.g. "%5B"
                                // the appendQueryParameter method of Uri.Builder encodes the parameter itself so we have to decode what was unescaped
                                Uri.encode(querySanitizer.unescape(it))
                            }.nullIfBlank()
                        newUri.encodedQuery(if (!pass1Query.isNullOrEmpty()) "${pass2Query ?: ""}$pass1Query" else pass2Query)
                    }
                }

                // From here the uri has the base URL's scheme and host.
                uri = newUri.build()
            }
        }

        // also check the parameters for the type to be more tolerant
        if (uri.isHierarchical && !uri.encodedQuery.isNullOrEmpty()) {
            // Runs for every hierarchical URI with a query, including one rewritten above.
            val urlQuerySanitizer = createSanitizer(uri)
            urlQuerySanitizer.parameterList?.forEach { param ->
                val value = param.mValue
                if (value == null) {
                    // Names are appended on each occurrence, so duplicates are kept.
                    nullParameterNames.add(param.mParameter)
                } else {
                    // Parameters starting with _kgologin_ or _renvitro_ are internal, except the
                    // lat, lon and capabilities ones, which pass through like ordinary parameters.
                    if (param.mParameter.startsWithAny("_kgologin_", "_renvitro_") && !param.mParameter.startsWithAny("_renvitro_lat") && !param.mParameter.startsWithAny("_renvitro_lon") && !param.mParameter.startsWithAny("_renvitro_capabilities")) {
                        // For _renvitro_type and _renvitro_navigationparent only the first occurrence
                        // is stored; other keys collect every distinct value.
                        if (!internalParams.isNavigationKey(param.mParameter, "_renvitro_type", "_renvitro_navigationparent")) {
                            internalParams.addParam(param.mParameter, param.mValue)
                        }

                        // A type taken from the host is never overridden by a query value; among
                        // query values the first wins, while the last _renvitro_navigationparent
                        // wins.
                        if (inferredType == null && param.mParameter == "_renvitro_type") {
                            inferredType = param.mValue
                        } else if (param.mParameter == "_renvitro_navigationparent") {
                            navigationParent = param.mValue
                        }
                    } else {
                        // Receives the lat, lon and capabilities keys and every ordinary key.
                        passThroughParams.addParam(param.mParameter, param.mValue)
                    }
                    // Internal keys are added here too, with the same first-occurrence rule for
                    // the two navigation keys.
                    if (!externalParams.isNavigationKey(param.mParameter, "_renvitro_type", "_renvitro_navigationparent")) {
                        externalParams.addParam(param.mParameter, param.mValue)
                    }
                }
            }
        }

        // Changes only when resolveTarget returns a PathTarget with a non-null path.
        var resolvedUri = uri
        if (inferredType == null) {
            // "webcal" maps to a type that is not in validTypes.
            inferredType = when (uri.scheme) {
                "mailto" -> "email"
                "webcal" -> "webcal"
                "sms" -> "sms"
                "tel" -> "phone"
                "email" -> "email"
                "phone" -> "phone"
                else -> null
            } ?: when (val target = resolveTarget(uri)) {
                is Target.PathTarget -> {
                    val pathRange = target.pathRangeInUri
                    val pathValue = target.path
                    try {
                        if (pathValue != null) {
                            // Splices the base path over the matched range of the string form. An
                            // exception leaves resolvedUri unchanged while the target's type still
                            // applies.
                            val uriStr =
                                uri.toString().replaceRange(pathRange, pathValue).toString()
                            resolvedUri = Uri.parse(uriStr)
                        }
                    } catch (t: Throwable) {
                        t.printStackTrace()
                    }
                    target.type
                }
                is Target.TypeTarget -> {
                    target.type
                }
            }
        }
        uri = resolvedUri
        // Never null here, because the final when over the sealed Target always yields a type.
        val resolvedType = inferredType!!

        // The resolved type is always present in both maps; if the query carried a different
        // _renvitro_type, that value stays first.
        internalParams.addParam("_renvitro_type", resolvedType)
        externalParams.addParam("_renvitro_type", resolvedType)

        this.type = resolvedType
        this.parsedUri = uri
        this.nullParameterNames = nullParameterNames
        this.internalParams = internalParams
        this.passThroughParams = passThroughParams
        this.externalParams = externalParams
    }

    /**
     * Result of resolveTarget: either a type alone, or a type plus a range of the URI string to
     * overwrite with a path.
     */
    sealed class Target(val type: String) {
        /**
         * @param pathRangeInUri the section in the URL to replace
         */
        class PathTarget(type: String, val pathRangeInUri: IntRange, val path: String?) : Target(type)

        class TypeTarget(type: String) : Target(type)
    }

    /**
     * Returns "web" when the URI shares the base URL's host and its segments agree with the base
     * segments at every position both have. Returns a PathTarget for own-domain links ending in
     * _current, and "external" otherwise.
     */
    private fun resolveTarget(uri: Uri): Target {
        val baseUri = baseUrlGetter()?.let { Uri.parse(it) }
        if (uri.isHierarchical) {
            val baseSegments = baseUri?.pathSegments
            val actualSegments = uri.pathSegments
            if (baseUri?.host == uri.host && baseSegments != null && actualSegments != null) {
                var foundNonMatchingSegment = false
                var index = 0
                for (segment in baseSegments) {
                    // Positions beyond the URI's last segment are skipped. So with base /app, both
                    // /app/news and / count as matching.
                    if (index <= actualSegments.lastIndex) {
                        val actualSegment = actualSegments[index]
                        if (!actualSegment.equals(segment)) {
                            foundNonMatchingSegment = true
                            break
                        }
                    }
                    index++
                }
                if (!foundNonMatchingSegment) {
                    return Target.TypeTarget("web")
                }
            }
        }

        // Any exception from the app URL lookup counts as a different domain.
        val isOwnDomain = try { Uri.parse(appUrlGetter()).host == uri.host } catch (_: Throwable) { false }

        if (isOwnDomain) {
            uri.pathSegments?.lastOrNull()?.let { last ->
                if (last.equals("_current")) {
                    val path = uri.toString()
                    val pathIndex = path.indexOf("/_current")
                    val pathLength =
                        "_current".lastIndex + pathIndex + (if ((uri.pathSegments?.size ?: 0) > 1) 1 else 0)
                    val range = IntRange(pathIndex, pathLength)

                    // A null path makes init keep the URI unchanged, though the type stays "web".
                    val basePath = try { Uri.parse(baseUrlGetter()).path } catch (t: Throwable) { null }
                    return Target.PathTarget("web", range, basePath)
                }
            }
        }

        return Target.TypeTarget("external")
    }

    override val scheme: String?
        get() = parsedUri.scheme

    override val category: String?
        get() = navigationParent

    /**
     * Requires a _renvitro_siteswitch value and a type of "app" or "site".
     */
    override val isPrivate: Boolean
        get() = internalParams["_renvitro_siteswitch"]?.isNotEmpty() == true && (hasFlag("app") || hasFlag("site"))

    /**
     * For _renvitro_type this returns the query value if one was given, else the resolved type.
     */
    override fun getStringValue(key: String) = externalParams[key]?.firstOrNull()

    override val isDefault: Boolean
        get() {
            if (isSelected) return false
            val navigationParent = navigationParent ?: return false
            val navParentUri = Uri.parse(navigationParent)
            return navParentUri.isAbsolute && navParentUri.isHierarchical
        }

    /**
     * name is the string of iconUri, so this tests that URL's scheme.
     */
    override val isEnabled: Boolean
        get() = Uri.parse(name)?.scheme == "intent"

    /**
     * True when _renvitro_download appears with a value or as a bare name.
     */
    override val isBookmarked: Boolean
        get() = isSupportedScheme("_renvitro_download")

    override val isSelected: Boolean
        get() = navigationParent?.let { LinkInfo.CONSTANTS.SCOPE_TYPES.contains(it) } ?: false

    override val isHidden: Boolean
        get() = listOf("phone", "email", "sms").contains(type)

    override val isEditable: Boolean
        get() = originalUrl.startsWithAny(Constants.PLAIN_URL_NO_TABS) || isSupportedScheme("_kgologin_action")

    override val isRequired: Boolean
        get() = LinkInfo.CONSTANTS.SPECIAL_LINK_TYPES.contains(type)

    override val isOpenInNewWindow: Boolean
        get() = type == "native_app"

    /**
     * True only for the "external" type, which comes from resolveTarget or an explicit query
     * value.
     */
    override val isVisible: Boolean
        get() = type == "external"

    override val headers: Map<String, List<String>>
        get() = externalParams

    override val parameters: Map<String, List<String>>
        get() = internalParams

    /**
     * Rebuilt on every access, with externalParams replacing the query.
     */
    override val iconUri: Uri
        get() = parsedUri.buildUpon(externalParams)

    /**
     * Same rebuild, but with internalParams as the query.
     */
    override val uri: Uri
        get() = parsedUri.buildUpon(internalParams)

    /**
     * Special link types get only pass-through parameters, so _renvitro_ and _kgologin_ keys are
     * stripped from this URL.
     */
    override val targetUri: Uri
        get() = if (isRequired) parsedUri.buildUpon(passThroughParams) else parsedUri.buildUpon(externalParams)

    /**
     * The constructor string, unchanged even when the link was resolved or rewritten.
     */
    override val id: String
        get() = originalUrl

    /**
     * name, module and title are the string forms of iconUri, targetUri and uri, recomputed on
     * each access.
     */
    override val name: String
        get() = iconUri.toString()

    override val module: String
        get() = targetUri.toString()

    override val title: String
        get() = uri.toString()

    /**
     * Null when there are no values or when there are several distinct values.
     */
    override val iconName: String?
        get() = internalParams["_renvitro_nativeplugin"]?.singleOrNull()

    override val action: String?
        get() = iconUri.path

    override val description: String?
        get() = iconUri.host

    /**
     * The "http" prefix also covers "https".
     */
    override val isExternal: Boolean
        get() = parsedUri.scheme?.let { it.startsWithAny("http") } ?: false

    override val subtitle: String
        get() = type

    override val tags: List<String>
        get() = iconUri.pathSegments ?: emptyList()

    override val isCustom: Boolean
        get() = internalParams.containsKey("_renvitro_nativeplugin")

    override fun hasFlag(flag: String) = type == flag
    /**
     * Because externalParams holds internal keys too, this also finds _renvitro_ and _kgologin_
     * keys.
     */
    override fun isSupportedScheme(scheme: String) = externalParams.containsKey(scheme) || nullParameterNames.contains(scheme)

    override fun toString(): String {
        return "ImmutableRenviTroImpl(originalUrl='$originalUrl'" +
                "absoluteUrl='$name'" +
                "externalUrl='$module'" +
                "internalUrl='$title')"
    }

    /**
     * Compares the three rebuilt URL strings rather than originalUrl. Two different inputs that
     * normalize to the same URLs are therefore equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as ImmutableRenviTroImpl

        if (name != other.name) return false
        if (module != other.module) return false
        if (title != other.title) return false

        return true
    }

    /**
     * Hashes the same three strings that equals compares.
     */
    override fun hashCode(): Int {
        var result = name.hashCode()
        result = 31 * result + module.hashCode()
        result = 31 * result + title.hashCode()
        return result
    }

    /**
     * Keeps distinct values in insertion order, so a=1&a=1 stores only [1].
     */
    private fun MutableMap<String, MutableList<String>>.addParam(
        key: String,
        value: String
    ) {
        getOrPut(key, { mutableListOf() }).let {
            if (!it.contains(value)) {
                it.add(value)
            }
        }
    }

    /**
     * True only when the key is one of the listed navigation keys and the map already holds it.
     */
    private fun Map<String, List<String>>.isNavigationKey(key: String, vararg navigationKeys: String) =
        navigationKeys.any {
            key == it && containsKey(it)
        }

    /**
     * Accepts parameters that were not registered in advance, and cleans their values with
     * UrlQuerySanitizer's all-but-NUL sanitizer.
     */
    private fun createSanitizer(uri: Uri) =
        QuerySanitizer().apply {
            setAllowUnregisteredParamaters(true)
            setUnregisteredParameterValueSanitizer(UrlQuerySanitizer.getAllButNulLegal())
            uri.encodedQuery?.let { parseQuery(it) }
        }

    /**
     * Emits each value as its own key=value pair, in map order.
     */
    private fun Uri.Builder.appendQueryParameters(params: Map<String, List<String>>) {
        params.entries.forEach { entry ->
            entry.value.forEach { value ->
                appendQueryParameter(entry.key, value)
            }
        }
    }

    private fun Uri.buildUpon(params: Map<String, List<String>>): Uri {
        val builder = normalizeScheme().buildUpon()
        // Opaque URIs such as mailto:x keep their own query. They never reach the query parsing in
        // init, so they have no bare names either.
        if (!isOpaque) {
            builder.apply {
                clearQuery()
                appendQueryParameters(params)
            }
        }
        // Puts bare names in front of the new query, the same way init does.
        if (nullParameterNames.isNotEmpty()) {
            val pass1Query = builder.build().encodedQuery
            val pass2Query = nullParameterNames.joinToString(prefix = "", separator = "&", postfix = if (!pass1Query.isNullOrEmpty()) "&" else "") {
                // QuerySanitizer.unescape encodes keys with special characters into percent-encoded byte, e.g. '[' -> "%5B"
                // the appendQueryParameter method of Uri.Builder encodes the parameter itself so we have to decode what was unescaped
                Uri.encode(QuerySanitizer().unescape(it))
            }.nullIfBlank()
            builder.encodedQuery(if (!pass1Query.isNullOrEmpty()) "${pass2Query ?: ""}$pass1Query" else pass2Query)
        }
        return builder.build().normalizeScheme()
    }
}
