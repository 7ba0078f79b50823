/*
 * Extends the basic pipeline with a rootRenviTro, passing the intake, stack and helper straight
 * through to ContentRequestPipeline.
 */
package app.content.pipeline

import app.content.NavigationUrlHandler
import app.content.navigation.ContentStack
import app.renvitro.MutableRenviTro

class RootContentRequestPipeline(
    val rootRenviTro: MutableRenviTro,
    contentRequestIntake: ContentRequestIntake,
    contentStack: ContentStack,
    javaScriptPostInterceptHelper: NavigationUrlHandler,
) : ContentRequestPipeline(contentRequestIntake, contentStack, javaScriptPostInterceptHelper)
