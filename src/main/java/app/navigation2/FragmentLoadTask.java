package app.navigation2;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import c.p.c.z;

import edu.ksom.webmobile.R;

import app.utils.AppExtensionsKt;
import app.dialogs.KgoLoginUtils;
import app.extensions.LoadState;
import app.renvitro.MutableRenviTro;
import app.splash.LoginFragment;

import welbemex.tordelor.activity.ModuleActivity;

/**
 * Replaces the content frame with a LoginFragment for the URL's login address and adds it to the
 * back stack.
 */
public class FragmentLoadTask implements Runnable {
    public final ModuleActivity activity;
    public final MutableRenviTro url;
    public final c.p.c.r fragmentManager;

    public FragmentLoadTask(ModuleActivity moduleActivity, MutableRenviTro mutableRenviTro, c.p.c.r fragmentManager) {
        this.activity = moduleActivity;
        this.url = mutableRenviTro;
        this.fragmentManager = fragmentManager;
    }

    @Override
    public void run() {
        // The pending-restart flag is cleared even when there is no login URL and nothing is
        // shown.
        UrlNavigator.isPendingRestart = false;
        String loginUrl = KgoLoginUtils.getLoginUrl(this.activity, this.url);
        if (loginUrl != null) {
            c.p.c.r fragmentManager = this.fragmentManager;
            z transaction = new c.p.c.a(fragmentManager);
            Fragment loginFragment = new LoginFragment();
            Bundle bundle = new Bundle();
            bundle.putString("url", loginUrl);
            loginFragment.w0(bundle);
            // The fragment is tagged with the URL name, and the back stack entry is named by the
            // module, so back returns to the previous screen.
            transaction.h(R.id.content_frame, loginFragment, this.url.getName());
            transaction.d(this.url.getModule());
            AppExtensionsKt.commitWithArgs(transaction, LoadState.Loading.INSTANCE);
            this.fragmentManager.F();
            if (this.activity.getSupportActionBar() != null) {
                this.activity.getSupportActionBar().v();
            }
        }
    }
}
