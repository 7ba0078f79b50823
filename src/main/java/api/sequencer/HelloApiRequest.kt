package api.sequencer

/**
 * Hello request; params defaults to null when the caller supplies none.
 */
data class HelloApiRequest(
    override val params: Map<String?, List<String?>?>? = null
) : ApiBase()
