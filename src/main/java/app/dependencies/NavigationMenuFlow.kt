/*
 * Maps an upstream flow of site themes to a flow that carries only each theme's navigation menu
 * theme.
 */
package app.dependencies

import app.theme.NavigationMenuTheme
import app.theme.SiteTheme
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class NavigationMenuFlow(
    private val upstream: Flow<SiteTheme?>
) : Flow<NavigationMenuTheme?> {
    /**
     * The flow is cold: each collect starts its own upstream collection, with a fresh
     * NavigationMenuCollector wrapping the caller's collector.
     */
    override suspend fun collect(collector: FlowCollector<NavigationMenuTheme?>) {
        upstream.collect(NavigationMenuCollector(collector))
    }

    private class NavigationMenuCollector(
        private val downstream: FlowCollector<NavigationMenuTheme?>
    ) : FlowCollector<SiteTheme?> {
        /**
         * A null site theme is emitted as null; otherwise only its navigationMenuTheme goes
         * downstream.
         */
        override suspend fun emit(siteTheme: SiteTheme?) =
            downstream.emit(siteTheme?.navigationMenuTheme)
    }
}
