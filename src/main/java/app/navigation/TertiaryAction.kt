/*
 * Third menu action variant, storing the callback as the base's execute.
 */
package app.navigation

class TertiaryAction(
  execute: () -> Unit
): MenuAction(execute)
