/*
 * Forwards each menus response downstream as its navigation menu, so a null response is passed on
 * as null.
 */
package api.sequencer

import kotlinx.coroutines.flow.FlowCollector

class FieldMappingCollector(
    private val wrappedCollector: FlowCollector<NavigationMenuApiResponse?>
) : FlowCollector<MenusApiResponse?> {
    override suspend fun emit(value: MenusApiResponse?) {
        wrappedCollector.emit(value?.navigationMenu)
    }
}
