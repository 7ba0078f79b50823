/*
 * Exposes the application's FirebaseApp as a no-argument function, reading the application's
 * property again on every call.
 */
package app.dependencies

import com.google.firebase.FirebaseApp
import welbemex.tordelor.application.TordelorApplication

internal class ApplicationProvider(private val application: TordelorApplication): () -> FirebaseApp {
    override fun invoke(): FirebaseApp {
        return application.firebaseApp
    }
}
