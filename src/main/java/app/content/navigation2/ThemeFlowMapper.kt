/*
 * Maps each site theme from upstream to its internalBrowserControlTheme and emits null for a null
 * theme. Each collector collects upstream anew.
 */
package app.content.navigation2

import app.theme.InternalBrowserControlTheme
import app.theme.SiteTheme
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ThemeFlowMapper(val upstream: Flow<SiteTheme?>) : Flow<InternalBrowserControlTheme?> {
    public override suspend fun collect(collector: FlowCollector<InternalBrowserControlTheme?>) {
        upstream.collect { collector.emit(it?.internalBrowserControlTheme) }
    }
}
