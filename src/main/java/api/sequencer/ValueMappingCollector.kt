/*
 * Passes each menus response downstream as its user menu, turning a null response into null.
 */
package api.sequencer

import kotlinx.coroutines.flow.FlowCollector

class ValueMappingCollector(private val wrappedCollector: FlowCollector<UserMenuApiResponse?>) :
  FlowCollector<MenusApiResponse?> {
  override suspend fun emit(value: MenusApiResponse?) {
    wrappedCollector.emit(value?.userMenu)
  }
}
