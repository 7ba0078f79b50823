/*
 * Site-locating result: prompt strings by key and an optional summary.
 */
package api.sequencer

data class LocateSiteApiResponse(val promptData: Map<String, String>, val summary: String?)
