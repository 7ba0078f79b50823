/*
 * Closed set of menu actions, each carrying a no-argument callback to run.
 */
package app.navigation

sealed class MenuAction(
  val execute: () -> Unit
)
