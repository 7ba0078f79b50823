package api.sequencer

/**
 * Settings for one tab. Every field may be null.
 */
data class TabInfo(val id: String?, val title: String?, val rootUrl: String?, val iconName: String?, val navBarImage: String?)
