package welbemex.tordelor.application

import android.Manifest
import androidx.work.impl.WorkManagerImpl
import com.google.firebase.FirebaseApp
import org.robolectric.Shadows.shadowOf

/**
 * The app's own Application, for the tests (robolectric.properties names it). A process makes
 * Firebase's named app, the dependency root, WorkManager and Parse once; the tests of one run share a process, so each
 * new Application starts without them, as the app does when its process starts.
 */
class TordelorTestApplication : TordelorApplication() {
    override fun onCreate() {
        FirebaseApp.clearInstancesForTest()
        Class.forName("app.dependencies.DependenciesHolder").getDeclaredField("cachedDependencies")
            .apply { isAccessible = true }.set(null, null)
        Class.forName("com.parse.Parse").run {
            // A command cache made without the network permission (a save that ends after its test) has no network
            // listener for destroy() to remove: it is dropped instead.
            val queue = getDeclaredField("eventuallyQueue").apply { isAccessible = true }
            val notifier = Class.forName("com.parse.ParseCommandCache").getDeclaredField("notifier").apply { isAccessible = true }
            if (queue.get(null)?.takeIf { notifier.declaringClass.isInstance(it) && notifier.get(it) == null } != null) queue.set(null, null)
            getDeclaredMethod("destroy").apply { isAccessible = true }.invoke(null)
        }
        for (name in listOf("sDefaultInstance", "sDelegatedInstance")) {
            WorkManagerImpl::class.java.getDeclaredField(name).apply { isAccessible = true }.set(null, null)
        }
        // Android grants the manifest's normal permissions at install (Parse's command cache asks for this one); Robolectric doesn't.
        shadowOf(this).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE)
        super.onCreate()
    }
}
