/*
 * Bundles the coroutine scope, preferences, a suspending activity supplier and a context for login
 * handling, keeping only the application context.
 */
package app.login

import android.content.Context
import android.content.SharedPreferences
import androidx.appcompat.app.AppCompatActivity
import kotlinx.coroutines.CoroutineScope

class LoginHandlerDependencies(
    context: Context,
    val coroutineScope: CoroutineScope,
    val sharedPreferences: SharedPreferences,
    val getActivity: suspend () -> AppCompatActivity
) {
    val context = context.applicationContext
}
