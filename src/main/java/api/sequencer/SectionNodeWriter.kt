package api.sequencer

import app.utils.createObjectNode
import com.fasterxml.jackson.databind.node.ObjectNode

/**
 * Writes a section the way MenusApiResponse.fromJson reads it; each link through MenuFooterNodeBuilder.
 */
class SectionNodeWriter(private val section: MenuSection) : (ObjectNode) -> Unit {
    override fun invoke(sectionNode: ObjectNode) {
        sectionNode.put("title", section.heading)
        sectionNode.putArray("links").addAll(section.links.map { createObjectNode(MenuFooterNodeBuilder(it)) })
    }
}
