/*
 * Holds color ints for the bottom tab bar's background, top border, items and badges.
 */
package app.theme

data class BottomTabBarTheme(
    val backgroundColor: Int,
    val topBorderColor: Int,
    val selectedItemColor: Int,
    val unselectedItemColor: Int,
    val badgeBackgroundColor: Int,
    val badgeTextColor: Int
)
