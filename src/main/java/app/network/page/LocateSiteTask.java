/*
 * The synchronous locatesite call runs only when its request key could be added to
 * ServerRequest.pendingRequests, so two requests with the same key do not run at once; otherwise
 * the response is null. In both cases the response goes to handleLocateResponse. currentTask
 * points at the running task from doInBackground until onPostExecute.
 */
package app.network.page;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

import okhttp3.Response;
import app.observable.CallbackRegistry;
import app.observable.Publisher;

/**
 * Runs tordelor/locatesite off the UI thread and publishes completionEvents once it finishes.
 */
public class LocateSiteTask extends AsyncTask<Void, Void, Void> {

    /**
     * Static: constructors that take params replace it, and the single-argument one leaves the
     * previous value.
     */
    public static volatile Map<String, List<String>> extraParams;

    public static final String logTag = LocateSiteTask.class.getSimpleName();

    public static volatile WeakReference<androidx.appcompat.app.AppCompatActivity> activityRef;
    public static volatile LocateSiteTask currentTask;
    public Publisher<kotlin.Unit> completionEvents = new CallbackRegistry<>();
    /**
     * Passed to LocateSiteRequest as locationRequired; false from the single-argument constructor,
     * true from the two-argument one.
     */
    public boolean forceRefresh;

    public LocateSiteTask(androidx.appcompat.app.AppCompatActivity activity) {
        activityRef = new WeakReference<>(activity);
    }

    public LocateSiteTask(androidx.appcompat.app.AppCompatActivity activity, Map<String, List<String>> params) {
        extraParams = params;
        activityRef = new WeakReference<>(activity);
        forceRefresh = true;
    }

    public LocateSiteTask(androidx.appcompat.app.AppCompatActivity activity, Map<String,List<String>> params, boolean forceRefresh) {
        extraParams = params;
        activityRef = new WeakReference<>(activity);
        this.forceRefresh = forceRefresh;
    }

    @Override
    protected Void doInBackground(Void... unused) {
        currentTask = this;
        androidx.appcompat.app.AppCompatActivity activity = activityRef.get();
        LocateSiteRequest locateSiteRequest = new LocateSiteRequest(this.forceRefresh);
        if (extraParams != null) {
            locateSiteRequest.params.setParams(extraParams);
        }
        Response response;
        // The key is removed again after the call, so a later task with the same key can run.
        if(ServerRequest.pendingRequests.add(locateSiteRequest.getRequestKey())) {
            response = HttpHelper.execute(activity, locateSiteRequest.getRequestKey());
            ServerRequest.pendingRequests.remove(locateSiteRequest.getRequestKey());
        } else {
            locateSiteRequest.getRequestKey();
            response = null;
        }
        try {
            locateSiteRequest.handleLocateResponse(response);
        } catch (IOException e) {
            Log.e(logTag, e.getMessage());
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void unused) {
        super.onPostExecute(unused);
        currentTask = null;
        // Published on the UI thread whether or not the request succeeded.
        completionEvents.publish(kotlin.Unit.INSTANCE);
    }
}
