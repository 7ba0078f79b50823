package app.dependencies

import app.theme.BottomTabBarTheme
import app.theme.SiteTheme
import kotlinx.coroutines.flow.FlowCollector

/** Maps each site theme to its bottom tab bar theme. */
class BottomNavFlowCollector(private val collector: FlowCollector<BottomTabBarTheme?>) :
    FlowCollector<SiteTheme?> {
    /**
     * A null site theme is emitted downstream as null rather than being skipped.
     */
    override suspend fun emit(value: SiteTheme?) = collector.emit(value?.bottomTabBarTheme)
}
