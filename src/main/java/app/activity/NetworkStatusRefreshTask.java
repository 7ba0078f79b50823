/*
 * Runs when connectivity is lost. It stops the loader and the pull-to-refresh spinner of the
 * current module activity, then shows the blocking not-connected dialog if a HelloRequest is in
 * flight, or the offline bottom bar if not.
 */
package app.activity;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.network.page.HelloRequest;
import edu.ksom.webmobile.R;
import welbemex.tordelor.activity.ModuleActivity;

public final class NetworkStatusRefreshTask implements Runnable {

    public static final NetworkStatusRefreshTask INSTANCE = new NetworkStatusRefreshTask();

    @Override
    public final void run() {
        final ModuleActivity currentActivity = TordelorBaseActivity.getCurrentModuleActivity();

        if (currentActivity != null) {
            currentActivity.setLoaderVisible(false);
            final SwipeRefreshLayout pullToRefreshContainer = currentActivity.findViewById(R.id.pullToRefreshContainer);
            if (pullToRefreshContainer != null && pullToRefreshContainer.isRefreshing()) {
                pullToRefreshContainer.setRefreshing(false);
            }
        }
        // A null activity is still passed on here, and networkErrorAtLaunch then returns without
        // showing anything.
        if (HelloRequest.requestInFlight) {
            TordelorBaseActivity.networkErrorAtLaunch(currentActivity);
        } else {
            TordelorBaseActivity.showNetworkAlert();
        }
    }
}
