/*
 * Builds a new DeviceInformation from the dependencies' app context and analytics on every call;
 * it creates no content stack.
 */
package app.dependencies

import app.diagnostics.DeviceInformation

internal class ContentStackFactory(private val dependencies: EntryPointDependenciesImpl) : () -> DeviceInformation {
    override fun invoke(): DeviceInformation {
        return DeviceInformation.create(dependencies.appContext, dependencies.analytics)
    }
}
