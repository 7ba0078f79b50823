/*
 * Adapts a menus-response flow into a flow of user menus, wrapping each collector in its own
 * mapping collector.
 */
package api.sequencer

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ValueMappedFlow(private val wrapped: Flow<MenusApiResponse?>) : Flow<UserMenuApiResponse?> {
  override suspend fun collect(collector: FlowCollector<UserMenuApiResponse?>) {
    wrapped.collect(ValueMappingCollector(collector))
  }
}
