/*
 * Bundles one intake, content stack and JavaScript post intercept helper into a single pipeline
 * object.
 */
package app.content.pipeline

import app.content.NavigationUrlHandler
import app.content.navigation.ContentStack

open class ContentRequestPipeline(
    val contentRequestIntake: ContentRequestIntake,
    val contentStack: ContentStack,
    val javaScriptPostInterceptHelper: NavigationUrlHandler
)
