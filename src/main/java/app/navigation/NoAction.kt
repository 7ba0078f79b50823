/*
 * Singleton menu action whose callback does nothing, marking the empty case.
 */
package app.navigation

object NoAction: MenuAction({})
