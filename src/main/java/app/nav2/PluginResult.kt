package app.nav2

/**
 * Sealed base for plugin results; the handler acts only on RenviTroResult.
 */
sealed class PluginResult
