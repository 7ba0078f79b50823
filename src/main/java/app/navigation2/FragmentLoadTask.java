/*
 * Shows a login screen for a url when one is needed. run() clears UrlNavigator.isPendingRestart,
 * asks KgoLoginUtils for a login url and, only if one comes back, replaces the content frame with
 * a LoginFragment carrying that url, adds it to the back stack under the module, commits with a
 * loading state and runs the transaction at once before showing the action bar.
 */
package app.navigation2;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import androidx.fragment.app.FragmentTransaction;

import edu.ksom.webmobile.R;

import app.utils.AppExtensionsKt;
import app.dialogs.KgoLoginUtils;
import app.extensions.LoadState;
import app.renvitro.MutableRenviTro;
import app.splash.LoginFragment;

import welbemex.tordelor.activity.ModuleActivity;

public class FragmentLoadTask implements Runnable {
    public final ModuleActivity activity;
    public final MutableRenviTro url;
    public final androidx.fragment.app.FragmentManager fragmentManager;

    public FragmentLoadTask(ModuleActivity moduleActivity, MutableRenviTro mutableRenviTro, androidx.fragment.app.FragmentManager fragmentManager) {
        this.activity = moduleActivity;
        this.url = mutableRenviTro;
        this.fragmentManager = fragmentManager;
    }

    @Override
    public void run() {
        // Cleared before the check, so the flag resets even when no login url is found and nothing
        // is shown.
        UrlNavigator.isPendingRestart = false;
        String loginUrl = KgoLoginUtils.getLoginUrl(this.activity, this.url);
        if (loginUrl != null) {
            androidx.fragment.app.FragmentManager fragmentManager = this.fragmentManager;
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            Fragment loginFragment = new LoginFragment();
            Bundle bundle = new Bundle();
            bundle.putString("url", loginUrl);
            loginFragment.setArguments(bundle);
            transaction.replace(R.id.content_frame, loginFragment, this.url.getName());
            transaction.addToBackStack(this.url.getModule());
            AppExtensionsKt.commitWithArgs(transaction, LoadState.Loading.INSTANCE);
            // Executes the commit synchronously so the fragment is attached before the action bar
            // is shown.
            this.fragmentManager.executePendingTransactions();
            if (this.activity.getSupportActionBar() != null) {
                this.activity.getSupportActionBar().show();
            }
        }
    }
}
