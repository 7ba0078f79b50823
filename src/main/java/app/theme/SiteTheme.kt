/*
 * Groups each area's theme with the content background color and the base font size into one site
 * theme.
 */
package app.theme

data class SiteTheme(
    val contentBackgroundColor: Int,
    val baseFontSize: Int,
    val topNavigationBarTheme: TopNavigationBarTheme,
    val bottomTabBarTheme: BottomTabBarTheme,
    val userMenuTheme: UserMenuTheme,
    val navigationMenuTheme: NavigationMenuTheme,
    val internalBrowserControlTheme: InternalBrowserControlTheme
)
