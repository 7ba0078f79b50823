/*
 * Asks the interop checker whether version 4 applies, always passing null, and returns its answer.
 */
package app.dependencies

import app.content.InteropChecker

internal class Modo4Reference(private val versionCheckActivityHelper: InteropChecker) : suspend () -> Boolean {
    override suspend fun invoke(): Boolean {
        return versionCheckActivityHelper.isVersion4(null)
    }
}
