/*
 * Loads a navbar background bitmap with Picasso each time backgroundConfig changes and republishes
 * it through mediators that respect backgroundEnabled. Data runs from backgroundConfig through a
 * switchMap coroutine that awaits the Picasso callback, into backgroundImage, then into
 * backgroundImageMediator. That mediator passes a bitmap on only while the background is enabled
 * and clears to null when it is disabled.
 */
package app.dialogs

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.liveData
import androidx.lifecycle.switchMap
import app.site.ThemeConfig
import app.renvitro.MutableRenviTro
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target
import kotlinx.coroutines.CompletableDeferred

object NavbarBackgroundConfiguration {
    @JvmField val backgroundRequests = MutableLiveData<ThemeConfig>()
    @JvmField val backgroundEnabled = MutableLiveData(false)

    @JvmField val backgroundConfig = MutableLiveData<MutableRenviTro>()
    /**
     * Each new config switches to a fresh loading block, and the previous block stops being
     * observed.
     */
    private val backgroundImage: LiveData<Bitmap> = backgroundConfig.switchMap { config ->
        liveData {
            // A null config gives a block that emits nothing, so backgroundImage keeps the bitmap
            // it last held.
            if (config != null) {
                val deferred = CompletableDeferred<Bitmap>()
                val target = BackgroundBitmapTarget(deferred)
                Picasso.get().load(config.targetUri).into(target)
                val bitmap = try {
                    // Suspends until onBitmapLoaded completes the deferred; after a failed load it
                    // stays suspended until the block is cancelled, and the finally then cancels
                    // the Picasso request.
                    deferred.await()
                } finally {
                    // Referencing the target here keeps it strongly held while the load runs.
                    Picasso.get().cancelRequest(target)
                }
                emit(bitmap)
            }
        }
    }

    @JvmField val backgroundImageMediator = MediatorLiveData<Bitmap>().apply {
        addSource(backgroundImage) { bitmap ->
            if (backgroundEnabled.value == true) {
                value = bitmap
            }
        }
        addSource(backgroundEnabled) { enabled ->
            if (enabled) {
                // Re-enabling republishes the latest loaded bitmap, or null if none has loaded
                // yet.
                value = backgroundImage.value
            } else {
                value = null
            }
        }
    }

    @JvmField val backgroundEnabledMediator = MediatorLiveData<Boolean>().apply {
        addSource(backgroundEnabled) { enabled ->
            value = enabled ?: false
        }
    }

    private class BackgroundBitmapTarget(
        private val deferred: CompletableDeferred<Bitmap>
    ) : Target {
        override fun onBitmapLoaded(bitmap: Bitmap, from: Picasso.LoadedFrom) {
            deferred.complete(bitmap)
        }

        override fun onBitmapFailed(e: Exception, errorDrawable: Drawable?) {
            // A failed load leaves the deferred incomplete, so nothing is emitted
        }

        override fun onPrepareLoad(placeHolderDrawable: Drawable?) {
            // Nothing to prepare
        }
    }
}
