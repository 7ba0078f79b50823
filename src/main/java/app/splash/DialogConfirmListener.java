/*
 * Click listener for a splash dialog. It points the site configuration back at the default site,
 * then retries loading through the owning fragment.
 */
package app.splash;

import android.content.DialogInterface;

import app.site.SiteConfig;

public class DialogConfirmListener implements DialogInterface.OnClickListener {

    public final SplashFragment owner;
    public final androidx.appcompat.app.AlertDialog dialog;

    public DialogConfirmListener(SplashFragment owner, androidx.appcompat.app.AlertDialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // The reset comes first so the retry uses the default site's configuration.
        SiteConfig.resetToDefaultSite();
        // retry load
        owner.retryLoad(dialog);
    }
}
