/*
 * Suspending callable that passes its stored index and animate flag to setActiveIndex.
 */
package app.content

class ActiveIndexUpdate(
    private val tabManager: MultiContentManager,
    private val tabIndex: Int,
    private val animate: Boolean
) {
    suspend operator fun invoke() {
        tabManager.setActiveIndex(tabIndex, animate, false)
    }
}
