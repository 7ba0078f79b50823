/*
 * Describes a link's display text, target URIs, parameters, flags and lookup helpers as read-only
 * properties, while the companion holds fixed sets of special link type names and scope names.
 */
package app.renvitro

import android.net.Uri

interface LinkInfo {

    val title: String

    val subtitle: String

    val name: String

    val module: String

    val action: String?

    val category: String?

    val targetUri: Uri

    /**
     * The lists are nullable, so a key can be present with no list of values.
     */
    val parameters: Map<String, List<String>?>

    val id: String?

    val description: String?

    val headers: Map<String, List<String>>

    val uri: Uri

    val iconName: String?

    val type: String?

    val scheme: String?

    val iconUri: Uri

    val isPrivate: Boolean

    val tags: List<String>

    val isHidden: Boolean

    val isDefault: Boolean

    val isOpenInNewWindow: Boolean

    val isBookmarked: Boolean

    val isSelected: Boolean

    val isEnabled: Boolean

    val isVisible: Boolean

    val isCustom: Boolean

    val isEditable: Boolean

    val isRequired: Boolean

    val isExternal: Boolean

    fun getStringValue(name: String): String?

    fun hasFlag(flag: String): Boolean

    fun isSupportedScheme(scheme: String): Boolean

    /**
     * Named CONSTANTS, so Java callers reach these sets through LinkInfo.CONSTANTS rather than
     * LinkInfo.Companion.
     */
    companion object CONSTANTS {
        val SPECIAL_LINK_TYPES = setOf(
            "external",
            "native_app",
            "native_plugin",
            "share",
            "email",
            "phone",
            "sms"
        )

        val SCOPE_TYPES =  setOf("none", "site", "current", "module")
    }
}
