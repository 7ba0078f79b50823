/*
 * Watches the sequencer's new requests for LocateSiteApiRequest and hands each to
 * SiteJsonCollector; collectLatest cancels unfinished handling when a newer request arrives.
 */
package api.sequencer

import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.filterIsInstance

import kotlinx.coroutines.channels.SendChannel

internal suspend fun ApiSequencer.locateSiteJsonCoroutine(json: SendChannel<String>) =
    newRequests.filterIsInstance<LocateSiteApiRequest>().collectLatest { SiteJsonCollector(this@locateSiteJsonCoroutine, json).emit(it) }
