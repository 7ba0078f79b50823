/*
 * Carries a target URL, and isShowModally defaults to the non-modal path.
 */
package app.nav2

import app.renvitro.MutableRenviTro

data class RenviTroResult(val resultUrl: MutableRenviTro, val isShowModally: Boolean = false) : PluginResult()
