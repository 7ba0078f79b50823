/*
 * Value pair of a required module id and an optional parent id.
 */
package api.sequencer

data class Module(
    val moduleId: String,
    val parentId: String?
)
