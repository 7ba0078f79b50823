package app.splash;

import androidx.fragment.app.Fragment;

import c.s.f0;

import welbemex.tordelor.activity.ModuleActivity;

public final class ActionBarVisibilityObserver implements f0 {

    public final BaseModuleFragment fragment;

    public ActionBarVisibilityObserver(BaseModuleFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void c(Object showActionBar) {
        Fragment host = fragment;
        // Expects a Boolean. Nothing happens when the fragment is detached or the activity has no
        // support action bar.
        Boolean visibility = (Boolean) showActionBar;
        ModuleActivity moduleActivity = (ModuleActivity) host.i();
        if (moduleActivity != null) {
            c.b.c.a actionBar = moduleActivity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.p(visibility);
            }
        }
    }
}
