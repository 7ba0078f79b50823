/*
 * Builds a Login or Logout diagnostics event from a login response, adding the classified home URL
 * and device information. The event goes to the event sink together with the device's logging
 * flag.
 */
package app.content

import api.sequencer.LoginApiResponse
import app.diagnostics.Event
import app.diagnostics.EventSink

/**
 * Sends detailed login diagnostics events to interested diagnostic listeners
 */
internal class InitializeLocaleCoroutine(
    private val initializer: ContentInitializer,
    private val callback: EventSink
) {
    operator fun invoke(loginResponse: LoginApiResponse, homeUrl: String?) {
        // A missing authority is sent as an empty string rather than null.
        val user = loginResponse.authority ?: ""
        val event = when (loginResponse.actionType) {
            LoginApiResponse.ActionType.LOGIN -> {
                Event.Login(
                    authority = user,
                    context = initializer.classifyUrl(homeUrl),
                    deviceInformation = initializer.getDeviceInformation()
                )
            }
            LoginApiResponse.ActionType.LOGOUT -> {
                Event.Logout(
                    authority = user,
                    context = initializer.classifyUrl(homeUrl),
                    deviceInformation = initializer.getDeviceInformation()
                )
            }
        }
        // A null loggingEnabled counts as false; getDeviceInformation is called again here rather
        // than reused from the event.
        val wipe = initializer.getDeviceInformation().loggingEnabled ?: false
        callback.send(event, wipe)
    }
}
