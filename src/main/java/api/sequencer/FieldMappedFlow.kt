/*
 * Adapts a flow of menus responses into a flow of their navigation menus; the mapping happens only
 * when collected.
 */
package api.sequencer

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class FieldMappedFlow(private val wrapped: Flow<MenusApiResponse?>) :
    Flow<NavigationMenuApiResponse?> {
    override suspend fun collect(collector: FlowCollector<NavigationMenuApiResponse?>) {
        wrapped.collect(FieldMappingCollector(collector))
    }
}
