/*
 * Stores the five hashes of a successful general API response as one JSON string in shared
 * preferences under a single key.
 */
package api.sequencer

import com.fasterxml.jackson.databind.ObjectMapper

class SaveStateHashAction(private val sequencer: ApiSequencer) {

    suspend operator fun invoke(state: GeneralApiResponse.Success?) {
        val storage = sequencer.apiResponseRepository
        val preferences = storage.sharedPreferencesProvider()
        val edit = preferences.edit()
        // A null state writes nothing, so the stored JSON keeps its previous value.
        if (state != null && state is GeneralApiResponse.Success) {
            val objectMapper = ObjectMapper()
            val rootNode = objectMapper.createObjectNode()
            // The JSON keys are spelled differently from the property names, and null hashes
            // become JSON nulls.
            rootNode.put("stateHash", state.stateHash)
            rootNode.put("deployHash", state.deployHash)
            rootNode.put("navigationMenuAPIHash", state.navigationMenuApiHash)
            rootNode.put("userMenuAPIHash", state.userMenuApiHash)
            rootNode.put("siteConfigAPIHash", state.siteConfigApiHash)
            val json = objectMapper.writeValueAsString(rootNode)
            edit.putString("generalApiResponseKey", json)
        }
        // Commits asynchronously even when nothing was put.
        edit.apply()
    }
}
