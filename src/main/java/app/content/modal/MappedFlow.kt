/*
 * Wraps a theme flow so each emitted theme becomes its top navigation bar theme, and a null theme
 * is passed on as null. Each collection collects the upstream once.
 */
package app.content.modal

import app.theme.SiteTheme
import app.theme.TopNavigationBarTheme
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class MappedFlow(private val upstream: Flow<SiteTheme?>) :
    Flow<TopNavigationBarTheme?> {
    override suspend fun collect(collector: FlowCollector<TopNavigationBarTheme?>) {
        upstream.collect(object : FlowCollector<SiteTheme?> {
            override suspend fun emit(value: SiteTheme?) {
                collector.emit(value?.topNavigationBarTheme)
            }
        })
    }
}
