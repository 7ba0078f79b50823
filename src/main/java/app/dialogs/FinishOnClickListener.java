/*
 * Dismisses the dialog, then checks the network at click time. With no connection it finishes the
 * held ModuleActivity; with one it shows the splash fragment again through
 * UrlNavigator.showSplashFragment with true.
 */
package app.dialogs;

import android.content.DialogInterface;

import app.utils.AppExtensionsKt;
import app.navigation2.UrlNavigator;
import welbemex.tordelor.activity.ModuleActivity;
import welbemex.tordelor.application.TordelorApplication;

public class FinishOnClickListener implements DialogInterface.OnClickListener {
    public final ModuleActivity activity;

    public FinishOnClickListener(ModuleActivity activity) {
        this.activity = activity;
    }


    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        AppExtensionsKt.dismissSafely(dialog);
        if(!TordelorApplication.isNetworkConnected(activity)){
            String tag = ModuleActivity.TAG;
            this.activity.finish();
          }else{
              String tag = ModuleActivity.TAG;
              UrlNavigator.showSplashFragment(this.activity, true);
          }
    }
}
