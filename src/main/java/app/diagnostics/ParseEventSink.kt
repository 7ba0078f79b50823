/*
 * Turns each diagnostic event into a Parse object whose class name matches the event's kind. It
 * copies the event's own fields and its device snapshot onto that object and queues it for upload.
 * Nothing is built or queued when the caller passes loggingEnabled as false.
 */
package app.diagnostics

import android.os.Build

import com.parse.ParseObject

/**
 * An [EventSink] implementation in which events are sent to Parse.
 *
 * This class adds device information to events.
 */
class ParseEventSink : EventSink {

    override fun send(event: Event, loggingEnabled: Boolean) {
        if (!loggingEnabled) {
            return
        }

        // The sealed Event hierarchy makes this when exhaustive, so adding a subclass requires a
        // new branch here.
        val position = when (event) {
            is Event.Log -> ParseObject("Log").apply {
                put("message", event.message)
            }
            is Event.Login -> ParseObject("Login").apply {
                put("authority", event.authority)
                put("context", event.context)
            }
            is Event.Logout -> ParseObject("Logout").apply {
                put("authority", event.authority)
                put("context", event.context)
            }
            is Event.HttpRequest -> ParseObject("HttpRequest").apply {
                put("requestRoundTripTimeMilliseconds", event.requestTimeRoundTripMilliseconds)
                put("internalUrl", event.internalUrl)
                put("statusCode", event.statusCode)
            }
        }

        // Add device information
        event.deviceInformation.let {
            // Null strings from the snapshot are stored as empty strings, and the build
            // configuration is always the literal "release".
            position.put("buildConfiguration", "release")
            position.put("buildId", it.buildId.orEmpty())
            position.put("version", it.version.orEmpty())
            position.put("appId", it.appBundleId.orEmpty())
            position.put("sessionId", it.sessionId.orEmpty())
            position.put("launchId", it.launchId.orEmpty())
            position.put("installationId", it.installationId.orEmpty())
            // Manufacturer, model and OS release are read from Build at send time, not taken from
            // the snapshot.
            position.put("deviceManufacturer", Build.MANUFACTURER)
            position.put("deviceModel", Build.MODEL)
            position.put("osVersion", Build.VERSION.RELEASE)
            position.put("osName", "Android")
            // A missing battery reading is stored as -1.
            position.put("batteryPercentage", it.batteryPercentage ?: -1)
        }

        try {
            // saveEventually keeps the object locally and uploads it when the network allows, so
            // send does not wait for the server.
            position.saveEventually()
        } catch (e: Exception) {
            "Exception: $e"
        }
    }
}
