/*
 * Turns a Flow of SiteTheme? into a Flow of BottomTabBarTheme? by collecting upstream through a
 * BottomNavFlowCollector.
 */
package app.dependencies

import app.theme.BottomTabBarTheme
import app.theme.SiteTheme
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class BottomNavFlowMapper(private val upstream: Flow<SiteTheme?>) :
    Flow<BottomTabBarTheme?> {
    /**
     * Each collect subscribes to upstream again, and every theme is emitted as its
     * bottomTabBarTheme, or as null when the theme is null.
     */
    override suspend fun collect(collector: FlowCollector<BottomTabBarTheme?>) =
        upstream.collect(BottomNavFlowCollector(collector))
}
