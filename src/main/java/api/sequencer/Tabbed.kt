package api.sequencer

/**
 * Navigation state whose tabs are described by tabInfos.
 */
data class Tabbed(val tabInfos: List<TabInfo>) : NavState()
