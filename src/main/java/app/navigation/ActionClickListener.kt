/*
 * Runs a toolbar item's action on any menu click, reporting it handled.
 */
package app.navigation

import android.view.MenuItem

class ActionClickListener(private val item: ToolbarMenuItem) : Function1<MenuItem, Boolean> {
  override operator fun invoke(menuItem: MenuItem): Boolean {
    item.action()
    return true
  }
}
