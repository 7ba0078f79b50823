/*
 * Wraps a link parsed from a URL string and exposes it through MutableRenviTro. Construction and
 * every mutation go through createInnerUrl, which builds an ImmutableRenviTroImpl, or logs and
 * yields null if that throws. Reads delegate to innerRenviTro and fall back to "", false,
 * Uri.EMPTY, an empty map or list, or null when it is null. setParam and setParams rebuild a URL
 * with extra query parameters and replace innerRenviTro with a freshly parsed instance, rather
 * than editing the inner object.
 */
package app.renvitro

import android.net.Uri
import app.dialogs.logMessage

class RenviTroImpl(originalUrl: String,
                 private val getAppUrl: () -> String?,
                 private val getBaseUrl: () -> String?,
                 private val getApplicationId: () -> String?) : MutableRenviTro {

    /**
     * The initializer calls createInnerUrl, which reads the getter lambdas. Those are
     * primary-constructor properties, so they are already set when this runs. A null value means
     * parsing failed.
     */
    @JvmField var innerRenviTro: LinkInfo? = createInnerUrl(originalUrl)

    override val isPrivate: Boolean get() {
        return innerRenviTro?.isPrivate ?: false
    }

    override val isSelected: Boolean get() {
        return innerRenviTro?.isSelected ?: false
    }

    override val targetUri: Uri get() {
        return innerRenviTro?.targetUri ?: Uri.EMPTY
    }

    override val isOpenInNewWindow: Boolean get() {
        return innerRenviTro?.isOpenInNewWindow ?: false
    }

    override val action: String? get() {
        return innerRenviTro?.action
    }

    override val isCustom: Boolean get() {
        return innerRenviTro?.isCustom ?: false
    }

    override fun isSupportedScheme(key: String): Boolean {
        return innerRenviTro?.isSupportedScheme(key) ?: false
    }

    /**
     * This catches Throwable, not just exceptions, so any failure while parsing is logged and
     * turned into null instead of escaping the constructor or a setter.
     */
    fun createInnerUrl(originalUrl: String) : ImmutableRenviTroImpl? {
        return try {
            ImmutableRenviTroImpl(originalUrl, getAppUrl, getBaseUrl, getApplicationId)
        } catch (th: Throwable) {
            logMessage(th.message ?: "Error creating RenviTro", th)
            null
        }
    }

    override val id: String get() {
        return innerRenviTro?.id ?: ""
    }

    override val isEnabled: Boolean get() {
        return innerRenviTro?.isEnabled ?: false
    }

    override val isExternal: Boolean get() {
        return innerRenviTro?.isExternal ?: false
    }

    override val title: String get() {
        return innerRenviTro?.title ?: ""
    }

    override val subtitle: String get() {
        return innerRenviTro?.subtitle ?: ""
    }

    override fun equals(obj: Any?): Boolean {
        // Equality requires the exact same class, so subclasses never compare equal. Two instances
        // whose inner value is null are equal, and hashCode returns 0 in that case to match.
        return if (this === obj) true else obj != null && RenviTroImpl::class.java == obj.javaClass && this.innerRenviTro == (obj as RenviTroImpl).innerRenviTro
    }

    override fun hashCode(): Int {
        return innerRenviTro?.hashCode() ?: 0
    }

    override val iconName: String? get() {
        return innerRenviTro?.iconName
    }

    override val isVisible: Boolean get() {
        return innerRenviTro?.isVisible ?: false
    }

    override val parameters: Map<String, List<String>?> get() {
        return innerRenviTro?.parameters ?: emptyMap()
    }

    override fun setParam(key: String, value: String?) {
        // Appends key=value to the original URL's query (an app-scheme URL keeps its scheme) and reparses the
        // result. appendQueryParameter adds rather than replaces, so an existing value for the same key is kept.
        innerRenviTro = (innerRenviTro?.id?.let(Uri::parse)?.buildUpon()?.appendQueryParameter(key, value)?.build()?.toString()?.let { createInnerUrl(it) }).run {
            return@run this ?: innerRenviTro.also { this@RenviTroImpl.logMessage("RenviTro was not in a valid state before attempting to add param")}
        }
    }

    override val headers: Map<String, List<String>> get() {
        return innerRenviTro?.headers ?: emptyMap()
    }

    override val type: String? get() {
        return innerRenviTro?.type
    }

    override fun setParams(params: Map<String, List<String>>) {
        // Starts from iconUri rather than id and appends every value of each key as its own pair.
        // So {"a": ["1", "2"]} adds a=1&a=2, and a key with an empty list adds nothing. On a null
        // result the previous value is kept, as in setParam.
        innerRenviTro = innerRenviTro?.iconUri?.buildUpon()?.apply {
            params.forEach { (key, value) ->
                value.forEach { v -> appendQueryParameter(key, v) }
            }
        }?.build()?.toString()?.let { createInnerUrl(it) }.run {
                return@run this ?: innerRenviTro.also { this@RenviTroImpl.logMessage("RenviTro was not in a valid state before attempting to set params")} }
    }

    override val scheme: String? get() {
        return innerRenviTro?.scheme
    }

    override val category: String? get() {
        return innerRenviTro?.category
    }

    override val module: String get() {
        return innerRenviTro?.module ?: ""
    }

    override fun getStringValue(key: String): String? {
        return innerRenviTro?.getStringValue(key)
    }

    override val iconUri: Uri get() {
        return innerRenviTro?.iconUri ?: Uri.EMPTY
    }

    override val isDefault: Boolean get() {
        return innerRenviTro?.isDefault ?: false
    }

    override val isHidden: Boolean get() {
        return innerRenviTro?.isHidden ?: false
    }

    override val description: String? get() {
        return innerRenviTro?.description
    }

    override val isEditable: Boolean get() {
        return innerRenviTro?.isEditable ?: false
    }

    override val isRequired: Boolean get() {
        return innerRenviTro?.isRequired ?: false
    }

    override val tags: List<String> get() {
        return innerRenviTro?.tags ?: emptyList()
    }

    override val uri: Uri get() {
        return innerRenviTro?.uri ?: Uri.EMPTY
    }

    override val isBookmarked: Boolean get() {
        return innerRenviTro?.isBookmarked ?: false
    }

    override fun hasFlag(otherType: String): Boolean {
        return innerRenviTro?.hasFlag(otherType) ?: false
    }

    override val name: String get() {
        return innerRenviTro?.name ?: ""
    }

    override fun toString(): String {
        return "RenviTroImpl(innerRenviTro=$innerRenviTro)"
    }
}
