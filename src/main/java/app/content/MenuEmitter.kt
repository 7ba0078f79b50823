/*
 * Replaces the toolbar's menu items with a one-element list holding the given item each time it is
 * invoked.
 */
package app.content

import app.navigation.ToolbarMenuItem
import app.navigation.ToolbarViewModel

internal class MenuEmitter(private val menuHandler: ToolbarViewModel, private val menuItem: ToolbarMenuItem) : () ->
        Unit {
    override fun invoke() {
        menuHandler.menuItems.value = listOf(menuItem)
    }
}
