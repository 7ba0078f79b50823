/*
 * Restores the screen after a failed load and reports the message: hides the loader, resumes the
 * current fragment while it is still added, then shows a short toast.
 */
package app.navigation2;

import android.widget.Toast;

import app.splash.BaseModuleFragment;

import welbemex.tordelor.activity.ModuleActivity;

public final class ErrorToastTask implements Runnable {
    public final ModuleActivity activity;
    public final String message;

    public ErrorToastTask(ModuleActivity moduleActivity, String str) {
        this.activity = moduleActivity;
        this.message = str;
    }

    @Override
    public final void run() {
        ModuleActivity moduleActivity = this.activity;
        String str = this.message;
        moduleActivity.setLoaderVisible(false);
        BaseModuleFragment currentFragment = moduleActivity.currentFragment();
        if (currentFragment != null && currentFragment.isAdded()) {
            // Pairs with the direct onPause call that ScreenLoaderTask makes on the fragment.
            currentFragment.onResume();
        }
        // 0 is Toast.LENGTH_SHORT.
        Toast.makeText(moduleActivity, str, 0).show();
    }
}
