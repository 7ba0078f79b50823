package app.nav;

import com.google.android.material.bottomnavigation.BottomNavigationView;

/**
 * Only stores the view and controller it is constructed with.
 */
public final class BottomNavListener implements BottomNavigationView.b_2
{
    public final BottomNavigationView navView;
    public final c.m.g_2 navController;

    public BottomNavListener(BottomNavigationView navView, c.m.g_2 navController)
    {
        this.navView = navView;
        this.navController = navController;
    }
}
