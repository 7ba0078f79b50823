/*
 * Wraps an upstream flow so that each collector receives only its Done and Loading items, filtered
 * by FilteringCollector as values arrive.
 */
package api.sequencer

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class FilteringFlow(private val upstream: Flow<ParameterizedApiBase<HelloApiResponse>>) :
    Flow<ParameterizedApiBase<HelloApiResponse>> {
    override suspend fun collect(collector: FlowCollector<ParameterizedApiBase<HelloApiResponse>>) =
        upstream.collect(FilteringCollector(collector))

}
