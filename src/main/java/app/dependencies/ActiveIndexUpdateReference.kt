/*
 * Wraps a MultiContentManager as an (Int) -> Unit that passes each index to updateActiveIndex.
 */
package app.dependencies

import app.content.MultiContentManager

class ActiveIndexUpdateReference(private val manager: MultiContentManager) : (Int) -> Unit {
    override fun invoke(index: Int) = manager.updateActiveIndex(index)
}
