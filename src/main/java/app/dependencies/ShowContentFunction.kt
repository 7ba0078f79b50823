/*
 * Adds each content request to the active tab of the dependencies' content stack, exposed as a
 * plain function value.
 */
package app.dependencies

import app.content.ContentRequest

class ShowContentFunction(
    private val dependencies: EntryPointDependenciesImpl
) : (ContentRequest) -> Unit {
    override fun invoke(contentRequest: ContentRequest) {
        dependencies
            .getContentStack()
            .addRequestToActiveTab(contentRequest)
    }
}
