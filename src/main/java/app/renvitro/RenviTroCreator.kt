/*
 * Holds the URL-supplying lambdas as process-wide settings and builds mutable links from strings
 * or intents. createFromIntent adds default _renvitro_type and _renvitro_navigationparent values
 * when the link lacks them. Both entry points throw if the app URL or base URL lambda is
 * unassigned.
 */
package app.renvitro

import android.content.Intent

object RenviTroCreator {
    lateinit var getAppUrl: () -> String?
    lateinit var getBaseUrl: () -> String?
    lateinit var getApplicationId: () -> String

    /**
     * getApplicationId is not part of this check, and reading it before it is assigned throws
     * UninitializedPropertyAccessException.
     */
    val isInitialized get() = ::getAppUrl.isInitialized && ::getBaseUrl.isInitialized

    @JvmStatic fun createFromIntent(intent: Intent): MutableRenviTro? {
        checkInitialized()

        val action = intent.action
        val data = intent.data
        // An intent without an action or data yields null.
        return if (action != null && data != null) {
            val uri = create(data.toString()) ?: return null
            // The cast holds because create only builds RenviTroImpl instances.
            val impl = uri as RenviTroImpl
            if (!impl.isSupportedScheme("_renvitro_type")) {
                impl.setParam("_renvitro_type", "internal")
            }
            val navigationParent = impl.parameters["_renvitro_navigationparent"]?.firstOrNull()
            // A missing, empty or "current" navigation parent is replaced by "internal".
            if (navigationParent.isNullOrEmpty() || navigationParent == "current") {
                impl.setParam("_renvitro_navigationparent", "internal")
            }
            uri
        } else null
    }

    @JvmStatic fun create(urlString: String?): MutableRenviTro? {
        checkInitialized()
        return urlString?.let {
            // The lambdas themselves are passed in, so each link reads the current values when it
            // is built.
            RenviTroImpl(it, getAppUrl, getBaseUrl, getApplicationId)
        }
    }

    private fun checkInitialized() {
        if (!::getAppUrl.isInitialized || !::getBaseUrl.isInitialized) {
            throw Exception("RenviTroCreator.init() must be called before calling create()")
        }
    }
}
