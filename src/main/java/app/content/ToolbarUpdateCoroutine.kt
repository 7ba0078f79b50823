/*
 * Sets the toolbar's action and visibility from the content stack's current size, read once per
 * call.
 */
package app.content

import app.content.navigation.ContentStack
import app.navigation.NoAction
import app.navigation.SecondaryAction
import app.navigation.ToolbarViewModel

internal class ToolbarUpdateCoroutine(
    private val liveData: ToolbarViewModel,
    private val toolbarState: ContentStack,
) {

    operator fun invoke() {
        liveData.run {
            currentAction.value = when {
                // With size 2 or more, the secondary action checks stack availability; sizes 0 and
                // 1 give NoAction.
                toolbarState.stackSize.value > 1 -> SecondaryAction {
                    toolbarState.isAvailable()
                }
                else -> NoAction
            }
            // Shown only at exactly one entry, so sizes 0 and 2 both hide it.
            visible.value = toolbarState.stackSize.value == 1
        }
    }
}
