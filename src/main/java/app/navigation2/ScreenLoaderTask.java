/*
 * Switches the screen to a loading state: pauses the given fragment and shows the bottom loader
 * only when the fragment is still added, and blanks the action bar title in any case.
 */
package app.navigation2;

import android.util.Log;

import app.splash.BaseModuleFragment;

import welbemex.tordelor.activity.ModuleActivity;

public class ScreenLoaderTask implements Runnable {
    public final BaseModuleFragment fragment;
    public final ModuleActivity activity;

    public ScreenLoaderTask(BaseModuleFragment baseModuleFragment, ModuleActivity moduleActivity) {
        this.fragment = baseModuleFragment;
        this.activity = moduleActivity;
    }

    @Override
    public void run() {
        Log.w(UrlNavigator.TAG, "screen change shows loader");
        if (this.fragment != null && this.fragment.isAdded()) {
            this.fragment.onPause();
            this.activity.showBottomLoader();
        }
        if (this.activity.getSupportActionBar() != null) {
            this.activity.getSupportActionBar().setTitle("");
        }
    }
}
