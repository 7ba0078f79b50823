/*
 * Maps a nullable SiteTheme stream to each theme's topNavigationBarTheme, forwarding every
 * upstream emission as exactly one downstream value.
 */
package app.content

import app.theme.SiteTheme
import app.theme.TopNavigationBarTheme
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class NetworkInfoFlowMapper(
    private val upstream: Flow<SiteTheme?>,
) : Flow<TopNavigationBarTheme?> {
    override suspend fun collect(collector: FlowCollector<TopNavigationBarTheme?>) {
        upstream.collect(NetworkInfoMapCollector(collector))
    }

    class NetworkInfoMapCollector(
        private val collector: FlowCollector<TopNavigationBarTheme?>,
    ) : FlowCollector<SiteTheme?> {
        override suspend fun emit(value: SiteTheme?) {
            // A null theme emits null instead of being dropped, so downstream still sees one value
            // per upstream item.
            collector.emit(value?.topNavigationBarTheme)
        }
    }
}
