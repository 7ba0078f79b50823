/*
 * Collects the sequencer's hello state, giving each response to a ContentInitializerCollector for
 * this request, and suspends while collection lasts.
 */
package app.content

import app.navigation.ToolbarViewModel

internal suspend fun contentInitializerCoroutine(
    initializer: ContentInitializer,
    request: ToolbarViewModel
) {
    initializer.apiSequencer.helloState.collect(
        ContentInitializerCollector(
            initializer,
            request
        )
    )
}
