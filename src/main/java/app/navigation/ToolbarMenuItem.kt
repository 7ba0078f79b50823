/*
 * Describes one toolbar entry: its title, where it may appear, its icon source and its click
 * action.
 */
package app.navigation

class ToolbarMenuItem(
  val title: String,
  val presentationType: PresentationType,
  val iconInfo: IconInfo,
  val action: () -> Unit
) {
  enum class PresentationType {
    ICON,
    ICON_OR_OVERFLOW,
    OVERFLOW
  }

  data class IconInfo(
    val drawableId: Int,
    val imageUrl: String?
  )
}
