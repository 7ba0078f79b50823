/*
 * Builds a new ActivityBridge on every call. It joins the dependencies' coroutine scope and
 * startup events with the JavaScript callback handler supplied by the caller and a lambda that
 * fetches the activity.
 */
package app.dependencies

import androidx.appcompat.app.AppCompatActivity

import app.webbridge.handlers.JavaScriptCallbackPayload

import app.activity.bridge.ActivityBridge

internal class WebContentCreator(private val dependencies: EntryPointDependenciesImpl) : ((JavaScriptCallbackPayload) -> Unit) -> ActivityBridge {
    override fun invoke(onNewJavaScriptCallbackPayload: (JavaScriptCallbackPayload) -> Unit): ActivityBridge {
        // The activity lambda runs only when the bridge calls it. Each time it invokes a new
        // ActivityLookupReferenceE over the activity provider and casts the result to
        // AppCompatActivity, and the cast throws if the result is null or of another type.
        return ActivityBridge(
            dependencies.coroutineScope,
            dependencies.startupEvents,
            onNewJavaScriptCallbackPayload,
            { ActivityLookupReferenceE(dependencies.activityProvider)() as AppCompatActivity }
        )
    }
}
