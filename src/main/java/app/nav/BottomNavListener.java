package app.nav;

import com.google.android.material.bottomnavigation.BottomNavigationView;

/**
 * Only stores the view and controller it is constructed with.
 */
public final class BottomNavListener implements BottomNavigationView.OnNavigationItemSelectedListener
{
    public final BottomNavigationView navView;
    public final androidx.databinding.OnRebindCallback navController;

    public BottomNavListener(BottomNavigationView navView, androidx.databinding.OnRebindCallback navController)
    {
        this.navView = navView;
        this.navController = navController;
    }

    /** Every item that reaches here is shown as selected; disabled items were consumed on click. */
    @Override
    public boolean onNavigationItemSelected(android.view.MenuItem item)
    {
        return true;
    }
}
