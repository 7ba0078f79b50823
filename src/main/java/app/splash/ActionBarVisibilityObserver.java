/*
 * Keeps the host ModuleActivity's action bar title in step with the navbar background-enabled
 * flag. Each new Boolean value from the observed LiveData turns the action bar title on or off.
 */
package app.splash;

import androidx.fragment.app.Fragment;

import androidx.lifecycle.Observer;

import welbemex.tordelor.activity.ModuleActivity;

public final class ActionBarVisibilityObserver implements Observer {

    public final BaseModuleFragment fragment;

    public ActionBarVisibilityObserver(BaseModuleFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onChanged(Object showActionBar) {
        Fragment host = fragment;
        Boolean visibility = (Boolean) showActionBar;
        // If the fragment is detached, getActivity is null and the update is skipped. Otherwise
        // the host is assumed to be a ModuleActivity, or the cast throws.
        ModuleActivity moduleActivity = (ModuleActivity) host.getActivity();
        if (moduleActivity != null) {
            androidx.appcompat.app.ActionBar actionBar = moduleActivity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayShowTitleEnabled(visibility);
            }
        }
    }
}
