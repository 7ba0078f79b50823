package app.nav;

import com.google.android.material.bottomnavigation.BottomNavigationView;

/**
 * Hands each tab chosen on the bar to the controller (the binding's way back to the model).
 */
public final class BottomNavListener implements BottomNavigationView.OnNavigationItemSelectedListener
{
    public final BottomNavigationView navView;
    public final kotlin.jvm.functions.Function1<Integer, kotlin.Unit> navController;

    public BottomNavListener(BottomNavigationView navView, kotlin.jvm.functions.Function1<Integer, kotlin.Unit> navController)
    {
        this.navView = navView;
        this.navController = navController;
    }

    /** Every item that reaches here is shown as selected; disabled items were consumed on click. */
    @Override
    public boolean onNavigationItemSelected(android.view.MenuItem item)
    {
        navController.invoke(item.getItemId());
        return true;
    }
}
