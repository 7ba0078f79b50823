/*
 * Copies a MenuSearchInput's action URL, name and placeholder into an ObjectNode under the keys a
 * text input uses.
 */
package api.sequencer

import com.fasterxml.jackson.databind.node.ObjectNode

class TextInputNodeBuilder(private val menuItem: MenuSearchInput) : (ObjectNode) -> Unit {
    override fun invoke(itemNode: ObjectNode) {
        itemNode.put("actionURL", menuItem.actionUrl)
        itemNode.put("textInputName", menuItem.name)
        itemNode.put("textInputPlaceholder", menuItem.placeholder)
    }
}
