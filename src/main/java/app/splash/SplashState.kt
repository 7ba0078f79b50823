package app.splash

import c.s.p0

class SplashState : p0() {
    /**
     * Starts at zero for every new SplashState instance.
     */
    var retryCount = 0
}
