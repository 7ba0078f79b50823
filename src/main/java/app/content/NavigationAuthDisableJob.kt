/*
 * For each collected login state, disables every bottom navigation menu item while authentication
 * is busy and enables them otherwise.
 */
package app.content

class NavigationAuthDisableJob(
    private val initializer: ContentInitializer
) {
    suspend operator fun invoke() {

        initializer.loginRequestState.collect { authState ->
            synchronized(initializer.bottomNavigationViewModel) {
                // Does nothing for a state when menuItems is null; the lock excludes other blocks
                // synchronized on this view model.
                initializer.bottomNavigationViewModel.menuItems.value?.let {
                    for (item in it) {
                        item.enabled = !authState.isBusyAuthenticating
                    }
                }
            }
        }
    }
}
