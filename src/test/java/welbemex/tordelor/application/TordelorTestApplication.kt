package welbemex.tordelor.application

import androidx.work.impl.WorkManagerImpl
import com.google.firebase.FirebaseApp

/**
 * The app's own Application, for the tests (robolectric.properties names it). A process makes
 * Firebase's named app, the dependency root and WorkManager once; the tests of one run share a process, so each
 * new Application starts without them, as the app does when its process starts.
 */
class TordelorTestApplication : TordelorApplication() {
    override fun onCreate() {
        FirebaseApp.clearInstancesForTest()
        Class.forName("app.dependencies.DependenciesHolder").getDeclaredField("cachedDependencies")
            .apply { isAccessible = true }.set(null, null)
        for (name in listOf("sDefaultInstance", "sDelegatedInstance")) {
            WorkManagerImpl::class.java.getDeclaredField(name).apply { isAccessible = true }.set(null, null)
        }
        super.onCreate()
    }
}
