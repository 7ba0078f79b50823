/*
 * Maps each site-config response from the source flow to its siteTheme, emitting null for null
 * responses. Collectors therefore get exactly one theme per upstream value.
 */
package app.dependencies

import api.sequencer.SiteConfigApiResponse
import app.theme.SiteTheme
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.collect

class SiteThemeFlow(
    private val source: Flow<SiteConfigApiResponse?>
) : Flow<SiteTheme?> {
    override suspend fun collect(downstream: FlowCollector<SiteTheme?>) {
        source
            .collect { downstream
                .emit(it?.siteTheme)
            }
    }
}
