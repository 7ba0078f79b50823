/*
 * Shows each content request in the dependencies' primary content, not on the active tab's stack.
 */
package app.dependencies

import app.content.ContentRequest

class ShowContentDetailFunction(
    private val dependencies: EntryPointDependenciesImpl
) : (ContentRequest) -> Unit {

    override fun invoke(contentRequest: ContentRequest) {
        dependencies.getPrimaryContent().show(contentRequest)
    }
}
