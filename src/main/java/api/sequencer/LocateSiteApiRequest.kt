/*
 * Request whose optional params map each name to several values.
 */
package api.sequencer

data class LocateSiteApiRequest(val params: Map<String, List<String>>? = null) : ApiBase()
