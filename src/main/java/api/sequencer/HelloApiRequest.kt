/*
 * Request carrying optional parameters, each name mapped to a list of values.
 */
package api.sequencer

data class HelloApiRequest(
    val params: Map<String?, List<String?>?>? = null
) : ApiBase()
