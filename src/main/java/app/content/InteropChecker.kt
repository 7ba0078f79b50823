/*
 * Suspends until the sequencer's hello state passes a version check, and starts an activity with a
 * copy of an incoming intent.
 */
package app.content

import android.content.Intent
import api.sequencer.ApiSequencer
import app.network.page.Switch
import androidx.appcompat.app.AppCompatActivity
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import welbemex.tordelor.content.TordelorContentActivity

class InteropChecker(private val apiSequencer: ApiSequencer) {
    suspend fun isVersion4(kgoSite: Switch? = null) = apiSequencer.run {
        // The result is true once a matching value arrives. Until then the call keeps suspending,
        // and it throws NoSuchElementException if the flow completes first.
        helloState.filterNotNull().first { HelloApiVersionCoroutine(kgoSite)(it) }
        true
    }

    fun openContentActivity(activity: AppCompatActivity, intent: Intent?) {
        // The copy keeps the given intent's action and extras but targets TordelorContentActivity.
        Intent(intent).setClass(activity, TordelorContentActivity::class.java).also {
            activity.startActivity(it)
        }
    }
}
