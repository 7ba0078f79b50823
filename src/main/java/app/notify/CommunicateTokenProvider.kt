/*
 * Supplies a push token, reading it from shared preferences when one is stored and otherwise
 * asking Firebase Instance ID for a new one and storing it. getToken checks the stored value first
 * and falls back to fetchNewToken, which suspends the caller until the Instance ID task completes.
 * TokenRunnable attaches the completion listener on the activity's UI thread, and TokenListener
 * resumes the suspended coroutine with the token, or with null on failure.
 */
package app.notify

import android.content.SharedPreferences
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.FirebaseApp
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.InstanceIdResult
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

class CommunicateTokenProvider(
        private val getFirebaseApp: () -> FirebaseApp?,
        private val getActivity: suspend () -> AppCompatActivity,
        private val getSharedPreferences: () -> SharedPreferences
) {

    /**
     * Fetches a new firebase token
     */
    suspend fun fetchNewToken(): String? {
        // The activity is needed later: the completion listener is registered on its UI thread.
        val activity = getActivity()
        // Without a Firebase app no task is started and the caller gets null.
        val firebaseApp = getFirebaseApp() ?: return null
        val instanceId = FirebaseInstanceId.getInstance(firebaseApp)
        val idTask = instanceId.instanceId

        // Suspends until TokenListener resumes the continuation once, with a token or with null.
        return suspendCancellableCoroutine { continuation ->
            activity.runOnUiThread(TokenRunnable(idTask, activity, continuation))
        }
    }

    suspend fun getToken(): String? {
        val key = "notifications.gcm.token"

        val storedToken = getSharedPreferences().getString(key, null)
        val token = if (storedToken != null) {
            storedToken
        } else {
            // A null fetch is not written, so the next call asks Firebase again.
            val newToken = fetchNewToken() ?: return null
            val editor: SharedPreferences.Editor = getSharedPreferences().edit()
            editor.putString(key,newToken)
            // apply() writes to disk in the background, but later reads of these preferences see
            // the value at once.
            editor.apply()
            newToken
        }

        return token
    }

    private class TokenRunnable(
            private val task: Task<InstanceIdResult>,
            private val activity: AppCompatActivity,
            private val continuation: CancellableContinuation<String?>
    ) : Runnable {

        override fun run() {
            // The listener is not scoped to the activity, so it resumes this continuation even if
            // the activity stops first.
            task.addOnCompleteListener(TokenListener(continuation))
        }

        class TokenListener(
                private val continuation: CancellableContinuation<String?>
        ) : OnCompleteListener<InstanceIdResult> {

            override fun onComplete(task: Task<InstanceIdResult>) {
                if (task.isSuccessful) {
                    continuation.resume(task.result!!.token)
                } else {
                    continuation.resume(null)
                }
            }
        }
    }

}
