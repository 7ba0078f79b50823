/*
 * Sealed URL pair; its subclasses must share this module and package.
 */
package app.network.page

sealed class Switch(
    open val baseUrl: String,
    open val fullUrl: String
)
