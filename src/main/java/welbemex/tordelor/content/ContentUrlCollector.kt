/*
 * Switches the content activity to the current site each time a hello response arrives, unless the
 * version 4 check holds. The emitted value itself is not read. Instead, emit takes the latest
 * Switch from the network client and builds a SiteConfig from the override base URL or the
 * Switch's base URL. It then checks that RenviTroCreator has been initialised and hands a new
 * RenviTroImpl to UrlNavigator.switchSite.
 */
package welbemex.tordelor.content

import app.content.InteropChecker
import app.network.page.Switch
import api.sequencer.HelloApiResponse
import app.preferences.AppPreferences
import app.site.SiteConfig
import app.renvitro.RenviTroCreator
import app.renvitro.RenviTroImpl
import app.navigation2.UrlNavigator
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.first

class ContentUrlCollector(
    private val interopChecker: InteropChecker,
    private val activity: TordelorContentActivity
) : FlowCollector<HelloApiResponse?> {

    override suspend fun emit(value: HelloApiResponse?) {
        if (interopChecker.isVersion4()) {
            return
        }

        // first() suspends until the switch flow has a value, then takes only that one.
        val current: Switch = activity.dependencies.networkClient.switchFlow.first()
        val baseUrl = current.baseUrl
        val url = current.fullUrl

        // The site config instance is not kept
        if (AppPreferences.getOverrideBaseUrl() != null) {
            SiteConfig(AppPreferences.getOverrideBaseUrl())
        } else {
            SiteConfig(baseUrl)
        }

        // Reading these lateinit getters before initialisation throws
        // UninitializedPropertyAccessException. Mapping that to null lets both checks end in the
        // single exception below.
        val getAppUrl = try {
            RenviTroCreator.getAppUrl
        } catch (e: UninitializedPropertyAccessException) {
            null
        }
        val getBaseUrl = try {
            RenviTroCreator.getBaseUrl
        } catch (e: UninitializedPropertyAccessException) {
            null
        }
        if (getAppUrl == null || getBaseUrl == null) {
            throw Exception("RenviTroCreator.init() must be called before calling create()")
        }

        UrlNavigator.switchSite(
            activity,
            RenviTroImpl(url, getAppUrl, getBaseUrl, RenviTroCreator.getApplicationId)
        )
    }
}
