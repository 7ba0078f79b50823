/*
 * Supplies the wall-clock time in milliseconds from System.currentTimeMillis().
 */
package app.dependencies

class TimestampReference(private val dependencies: EntryPointDependencies2) :
    () -> Long {
        override fun invoke() = System.currentTimeMillis()
    }
