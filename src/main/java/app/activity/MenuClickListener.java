/*
 * Click listener for drawer items: hands the clicked view to the activity's menuClick, then closes
 * the drawer with animation.
 */
package app.activity;

import android.view.View;

public final class MenuClickListener implements View.OnClickListener {
    public final HostActivity activity;

    public MenuClickListener(HostActivity activity) {
        this.activity = activity;
    }

    @Override
    final public void onClick(View v) {
        this.activity.menuClick(v);
        this.activity.drawerLayout.closeDrawer(this.activity.leftDrawer, true);
    }
}
