/*
 * Holds a retry counter, starting at zero, in a ViewModel.
 */
package app.splash

import androidx.lifecycle.ViewModel

class SplashState : ViewModel() {
    var retryCount = 0
}
