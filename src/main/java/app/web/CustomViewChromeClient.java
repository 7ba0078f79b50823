/*
 * Moves full-screen custom views from the WebView, such as video, into the activity's
 * customViewContainer and hides content_frame while they are shown. Hiding the custom view, a
 * media error and playback completion all end in the activity's hideCustomView. Errors and
 * completion first call stopVideo from the parent class. Each path reads the activity through
 * activityRef, held by the parent class. When it is empty, a warning is logged or nothing happens.
 */
package app.web;

import android.media.MediaPlayer;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import edu.ksom.webmobile.R;

import welbemex.tordelor.activity.ModuleActivity;

/**
 * This class helps support full screen video playback WebView
 */
public class CustomViewChromeClient extends KgouiChromeClient {
    public static final String TAG3 = CustomViewChromeClient.class.getSimpleName();

    public CustomViewChromeClient(ModuleActivity context) {
        super(context);
    }

    @Override
    public void onHideCustomView() {
        super.onHideCustomView();
        // The activity may be gone or never set; then only a warning is logged, and the custom
        // view is left to the parent's handling.
        if (activityRef != null && activityRef.get() != null) {
            activityRef.get().hideCustomView();
        } else {
            Log.w(TAG3, "chrome client activity reference is null");
        }
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        super.onShowCustomView(view, callback);

        if (activityRef != null && activityRef.get() != null) {
            ModuleActivity activity = activityRef.get();
            FrameLayout customViewContainer = activity.findViewById(R.id.customViewContainer);
            // Swapping visibility lets the custom view take the screen in place of the regular
            // content until hideCustomView runs.
            customViewContainer.setVisibility(View.VISIBLE);
            activity.findViewById(R.id.content_frame).setVisibility(View.GONE);
            // MATCH_PARENT in both dimensions makes the added view fill the container.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            customViewContainer.addView(view, layoutParams);
        }
    }

    /**
     * Delegates to the activity's hideCustomView, the same path as onHideCustomView but without
     * the super call.
     */
    public void closeActivity() {
        if (activityRef != null && activityRef.get() != null) {
            activityRef.get().hideCustomView();
        } else {
            Log.w(TAG3, "chrome client activity reference is null");
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        stopVideo();
        closeActivity();
        // Returning false tells MediaPlayer the error was not handled, and MediaPlayer then
        // invokes its completion listener if one is set.
        return false;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        stopVideo();
        closeActivity();
    }
}
