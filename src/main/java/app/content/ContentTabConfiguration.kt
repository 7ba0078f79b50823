/*
 * Describes one content tab: its id, title, tab name and rootUrl.
 */
package app.content

import app.renvitro.MutableRenviTro

data class ContentTabConfiguration(
    val id: String,
    val title: String,
    val rootUrl: MutableRenviTro,
    val tabName: String
)
