package app.dependencies

import app.activity.bridge.ActivityBridge

/**
 * Each call builds a new bridge that shares the dependencies' scope and startup events; only the
 * payload callback differs.
 */
internal class WebContentCreator(private val dependencies: EntryPointDependenciesImpl) : ((Any?) -> Unit) -> ActivityBridge {
    override fun invoke(onNewJavaScriptCallbackPayload: (Any?) -> Unit): ActivityBridge {
        return ActivityBridge(
            dependencies.coroutineScope,
            dependencies.startupEvents,
            onNewJavaScriptCallbackPayload,
            ActivityLookupReferenceE(dependencies.activityProvider)
        )
    }
}
