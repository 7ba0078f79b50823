/*
 * Site config result: theme, optional top image URL, nullable menu items by key, and a flag.
 */
package api.sequencer

import app.menu.MenuItem2
import app.theme.SiteTheme

data class SiteConfigApiResponse(
    val siteTheme: SiteTheme,
    val topNavBarImageUrl: String?,
    val navigationGroupLinks: Map<String, MenuItem2?>,
    val siteHomeHasTopHavBar: Boolean,
)
