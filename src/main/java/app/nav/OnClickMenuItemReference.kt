/*
 * Click handler that turns a tapped menu item into a ResetTab event and uses the item's id as the
 * tab index.
 */
package app.nav

import app.navigation.model.MenuItemViewModel

class OnClickMenuItemReference(
    private val bottomTabViewModel: BottomTabViewModel
) : ((MenuItemViewModel) -> Unit) {

    override fun invoke(menuItem: MenuItemViewModel) {
        val event = ResetTab(menuItem.id)
        // Assigning LiveData.value must happen on the main thread, or LiveData throws.
        bottomTabViewModel.resetTabEvents.value = event
    }

}
