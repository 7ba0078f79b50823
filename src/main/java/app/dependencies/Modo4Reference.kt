package app.dependencies

import app.content.VersionCheckActivityHelper

internal class Modo4Reference(private val versionCheckActivityHelper: VersionCheckActivityHelper) : suspend () -> Boolean {
    override suspend fun invoke(): Boolean {
        // isModo4 is always called with null; only its Boolean result is returned.
        return versionCheckActivityHelper.isModo4(null)
    }
}
