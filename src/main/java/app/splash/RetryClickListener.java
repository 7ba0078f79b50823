/*
 * The retry button of the splash error dialog. It passes the dialog to SplashFragment.retryLoad,
 * which dismisses it and may resend hello.
 */
package app.splash;

import android.content.DialogInterface;

public class RetryClickListener implements DialogInterface.OnClickListener {
    public final SplashFragment fragment;

    public RetryClickListener(SplashFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.retryLoad(dialog);
    }
}
