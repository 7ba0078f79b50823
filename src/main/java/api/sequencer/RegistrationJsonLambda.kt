/*
 * Builds a device-registration request from a hello response and the sequencer's tokens and stored
 * registration state, then sends the resulting request value into the channel. Nothing is sent
 * when the base URL or a required token is missing.
 */
package api.sequencer

import api.sequencer.ApiRequests.MessagingRequestParams
import app.renvitro.RenviTroCreator
import app.utils.notificationsModuleId
import kotlinx.coroutines.channels.SendChannel

/**
 * This is the part where we actually submit the request to the API.
 */
class RegistrationJsonLambda(val apiSequencer: ApiSequencer, val channel: SendChannel<String>) {
  suspend operator fun invoke(helloApiResponse: HelloApiResponse) {
    val siteUrl = helloApiResponse.baseUrl
    val subscriberToken = apiSequencer.getCommunicateToken()
    val messagingToken = helloApiResponse.notificationsModuleId()
    val appId = apiSequencer.applicationContext.packageName
    val deviceId = apiSequencer.messagingRegistrationState.value?.deviceId
    val passKey = apiSequencer.messagingRegistrationState.value?.passKey
    // The messaging token, subscriber token and app id are required, but the device id and pass
    // key may be null.
    val params =
      if (messagingToken == null || subscriberToken == null || appId == null) null
      else ApiRequests.MessagingRequestParams(
        messagingToken,
        subscriberToken,
        appId,
        deviceId,
        passKey
      )
    if (siteUrl == null || params == null) return
    val requestRunner = apiSequencer.apiRequests
    // An endpoint given by the server wins. Otherwise the URL is derived, so base "s" with module
    // id "m" gives "s/m/register.json".
    val appApi = helloApiResponse.apiEndpoints?.registerDevice ?: "$siteUrl/${params.messagingModuleId}/register.json"
    // Throws a NullPointerException if create returns null, which aborts this registration.
    val fullUrl = RenviTroCreator.create(appApi)!!
    // Only the values that are present are sent
    val allParam = LinkedHashMap<String, String>()
    params.deviceToken?.let { allParam["device_token"] = it }
    params.appId?.let { allParam["app_id"] = it }
    params.deviceId?.let { allParam["device_id"] = it }
    params.passKey?.let { allParam["pass_key"] = it }
    // Platform is added unconditionally, so the parameter map is never empty.
    allParam["platform"] = "android"
    requestRunner.appendParams(
      fullUrl,
      allParam
    )
    val urlSite = fullUrl.module
    // The request is looked up by the URL's module and the current fifthSet value, and if no value
    // comes back nothing is sent.
    val registerDeviceDeferred =
      requestRunner.getOrCreateRequestDeferred(
        urlSite,
        requestRunner.fifthSet.value
      )
    registerDeviceDeferred?.let { channel.send(it) }
  }
}
