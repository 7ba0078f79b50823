/*
 * For each upstream AppSwitch, builds a device unregister request from the sequencer's hello and
 * messaging registration state, then emits the response string. It returns without emitting when
 * the hello response, the notifications module id or the base URL is missing.
 */
package api.sequencer

import app.renvitro.RenviTroCreator
import app.network.page.AppSwitch
import app.utils.notificationsModuleId
import kotlinx.coroutines.flow.FlowCollector

class UnregisterCollector<T>(
    val collector: FlowCollector<String>,
    val apiSequencer: ApiSequencer
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // The cast throws unless the value is an AppSwitch; the value is not used afterwards.
        value as AppSwitch
        val helloResponse = apiSequencer.helloState.value ?: return
        val messagingModuleId = helloResponse.notificationsModuleId()
        val deviceId = apiSequencer.messagingRegistrationState.value?.deviceId
        val passKey = apiSequencer.messagingRegistrationState.value?.passKey
        // deviceToken and appId are passed as null, so only device id, pass key and platform can
        // reach the query.
        val req = messagingModuleId?.let {
            ApiRequests.MessagingRequestParams(
                it,
                null,
                null,
                deviceId,
                passKey
            )
        } ?: return
        val url = helloResponse.baseUrl
            ?: return

        // Falls back to the module's default unregister endpoint
        val unregisterDeviceUrl = helloResponse.apiEndpoints?.unregisterDevice
            ?: "$url/${req.messagingModuleId}/unregister.json"

        val urlObj = RenviTroCreator.create(unregisterDeviceUrl)
        // Null fields are left out, and the LinkedHashMap keeps insertion order, so platform is
        // always the last entry.
        val params = req.run {
            val map = LinkedHashMap<String, List<String>>()
            deviceToken?.let { map["device_token"] = listOf(it) }
            appId?.let { map["app_id"] = listOf(it) }
            this.deviceId?.let { map["device_id"] = listOf(it) }
            this.passKey?.let { map["pass_key"] = listOf(it) }
            map["platform"] = listOf("android")
            map
        }
        apiSequencer.apiRequests.appendParams(urlObj!!, params)
        val response = apiSequencer.apiRequests.getOrCreateRequestDeferred(
            urlObj.module!!,
            apiSequencer.apiRequests.sixthSet.value
        )
        // A null response emits nothing.
        response?.let { collector.emit(it) }
    }

}
