package app.renvitro

import android.net.Uri
import app.dialogs.LogUtil

/**
 * Wraps a LinkInfo parsed once from the URL string. If parsing fails the wrapped value is null,
 * and every getter then returns false, null or an empty collection.
 */
class RenviTroImpl(originalUrl: String,
                 private val getAppUrl: () -> String?,
                 private val getBaseUrl: () -> String?,
                 private val getApplicationId: () -> String?) : MutableRenviTro {

    private var innerRenviTro: LinkInfo? = createInnerUrl(originalUrl)

    override fun isPrivate(): Boolean {
        return innerRenviTro?.isPrivate ?: false
    }

    override fun isSelected(): Boolean {
        return innerRenviTro?.isSelected ?: false
    }

    override fun getTargetUri(): Uri? {
        return innerRenviTro?.targetUri
    }

    override fun isOpenInNewWindow(): Boolean {
        return innerRenviTro?.isOpenInNewWindow ?: false
    }

    override fun getAction(): String? {
        return innerRenviTro?.action
    }

    override fun isCustom(): Boolean {
        return innerRenviTro?.isCustom ?: false
    }

    override fun isSupportedScheme(key: String): Boolean {
        return innerRenviTro?.isSupportedScheme(key) ?: false
    }

    /**
     * Catches Throwable so a malformed URL never escapes the constructor or the setters. It is
     * logged and turned into a null wrapped value.
     */
    private fun createInnerUrl(originalUrl: String) : ImmutableRenviTroImpl? {
        return try {
            ImmutableRenviTroImpl.create(originalUrl, getAppUrl, getBaseUrl, getApplicationId)
        } catch (th: Throwable) {
            LogUtil.logger?.invoke(ImmutableRenviTroImpl, th.message ?: "Error creating RenviTro", th)
            null
        }
    }

    override fun getId(): String? {
        return innerRenviTro?.id
    }

    override fun isEnabled(): Boolean {
        return innerRenviTro?.isEnabled ?: false
    }

    override fun isExternal(): Boolean {
        return innerRenviTro?.isExternal ?: false
    }

    override fun getTitle(): String? {
        return innerRenviTro?.title
    }

    override fun getSubtitle(): String? {
        return innerRenviTro?.subtitle
    }

    override fun equals(obj: Any?): Boolean {
        // Equality depends only on the wrapped value and an exact class match, so two instances
        // whose parsing both failed compare equal.
        return if (this === obj) true else obj != null && RenviTroImpl::class.java == obj.javaClass && this.innerRenviTro == (obj as RenviTroImpl).innerRenviTro
    }

    override fun getIconName(): String? {
        return innerRenviTro?.iconName
    }

    override fun isVisible(): Boolean {
        return innerRenviTro?.isVisible ?: false
    }

    override fun getParameters(): Map<String, List<String>> {
        return innerRenviTro?.parameters ?: emptyMap()
    }

    override fun setParam(key: String, value: String?) {
        // Appends key=value to the icon URI's query and reparses the result. appendQueryParameter
        // adds rather than replaces, so an existing value for the same key is kept.
        innerRenviTro = (innerRenviTro?.iconUri?.buildUpon()?.appendQueryParameter(key, value)?.build()?.toString()?.let { createInnerUrl(it) }).run {
            return@run this ?: this@RenviTroImpl.also { LogUtil.logMessage(this@RenviTroImpl, "RenviTro was not in a valid state before attempting to add param")}
        }
    }

    override fun getHeaders(): Map<String, List<String>> {
        return innerRenviTro?.headers ?: emptyMap()
    }

    override fun getType(): String? {
        return innerRenviTro?.type
    }

    override fun setParams(params: Map<String, List<String>>?) {
        // Each list element becomes its own pair, so {"a": ["1", "2"]} appends a=1&a=2. A null map
        // leaves the query unchanged, but the URI is still reparsed.
        innerRenviTro = innerRenviTro?.iconUri?.buildUpon()?.apply {
            params?.forEach { (key, value) ->
                value.forEach { v -> appendQueryParameter(key, v) }
            }
        }?.build()?.toString()?.let { createInnerUrl(it) }.run {
                return@run this ?: this@RenviTroImpl.also { LogUtil.logMessage(this@RenviTroImpl, "RenviTro was not in a valid state before attempting to set params")} }
    }

    override fun getCategory(): String? {
        return innerRenviTro?.category
    }

    override fun getModule(): String? {
        return innerRenviTro?.module
    }

    override fun getStringValue(key: String): String? {
        return innerRenviTro?.getStringValue(key)
    }

    override fun getIconUri(): Uri? {
        return innerRenviTro?.iconUri
    }

    override fun isDefault(): Boolean {
        return innerRenviTro?.isDefault ?: false
    }

    override fun isHidden(): Boolean {
        return innerRenviTro?.isHidden ?: false
    }

    override fun getDescription(): String? {
        return innerRenviTro?.description
    }

    override fun isEditable(): Boolean {
        return innerRenviTro?.isEditable ?: false
    }

    override fun isRequired(): Boolean {
        return innerRenviTro?.isRequired ?: false
    }

    override fun getTags(): List<String> {
        return innerRenviTro?.tags ?: emptyList()
    }

    override fun getUri(): Uri? {
        return innerRenviTro?.uri
    }

    override fun isBookmarked(): Boolean {
        return innerRenviTro?.isBookmarked ?: false
    }

    override fun hasFlag(otherType: String): Boolean {
        return innerRenviTro?.hasFlag(otherType) ?: false
    }

    override fun getName(): String? {
        return innerRenviTro?.name
    }

    override fun toString(): String {
        return "RenviTroImpl(innerRenviTro=$innerRenviTro)"
    }
}
