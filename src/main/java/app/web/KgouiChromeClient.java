/*
 * Connects a ModuleActivity's WebViews to the activity for browser-level events: file uploads,
 * location prompts, new windows, full-screen video and page titles. The activity is held weakly,
 * so each callback first checks that it is still there and otherwise falls back or does nothing.
 * Uploads go through onShowFileChooser, which may route through a camera permission request and
 * permissionCallback before launchFileChooser starts a chooser for result. The upload callback and
 * the camera image uri are kept in static fields shared by every instance. applyWebSettings is
 * static so it can also configure the child windows built in onCreateWindow.
 */
package app.web;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Message;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;
import android.widget.VideoView;

import app.utils.AppExtensionsKt;
import app.preferences.AppPreferences;
import app.dialogs.LocationCallback;
import app.dialogs.Dialogs;
import app.dialogs.ExternalLinkOpener;
import app.dialogs.LocationUpdates;
import app.dialogs.VersionUtils;

import edu.ksom.webmobile.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import welbemex.tordelor.activity.ModuleActivity;
import welbemex.tordelor.webview.KgouiWebView;

/**
 * Handles HTML file inputs by opening a chooser that also offers the camera, and handles
 * geolocation prompts, new windows, custom views and page titles.
 */
public class KgouiChromeClient extends WebChromeClient
    implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener
{
    public static final String TAG = KgouiChromeClient.class.getSimpleName();

    /** @see #launchFileChooser(ModuleActivity) */
    public static Uri cameraImageUri;

    /**
     * Static and shared by all instances; this class only resets it to null, in applyWebSettings.
     */
    public static Uri pendingVideoUri;

    /**
     * Static, so each onShowFileChooser call on any instance, child window clients included,
     * replaces the callback kept here. This class stores it and does not call it itself.
     */
    public static ValueCallback<Uri[]> filePathCallback;
    /**
     * Held weakly so the client does not keep a finished activity alive; each use checks the
     * result for null.
     */
    public final WeakReference<ModuleActivity> activityRef;

    /**
     * Set by onShowCustomView and told that the view is hidden in onHideCustomView.
     */
    public CustomViewCallback customViewCallback;
    /**
     * Set only when full-screen content is a VideoView, and cleared by stopVideo.
     */
    public WeakReference<VideoView> videoView;

    public KgouiChromeClient(final ModuleActivity activity)
    {
        this.activityRef = new WeakReference<ModuleActivity>(activity);
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer)
    {
        // Playback ended, so stopVideo stops the view and drops the reference.
        stopVideo();
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage)
    {
        ConsoleMessage.MessageLevel level = consoleMessage.messageLevel();
        // Errors and warnings go to the log with their line and source. Returning true marks every
        // message as handled, so WebView does not log it itself.
        if (level == ConsoleMessage.MessageLevel.ERROR)
        {
            Log.e(TAG, consoleMessage.message() + " -- From line " + consoleMessage.lineNumber() +
                       " of " + consoleMessage.sourceId());
        }
        else if (level == ConsoleMessage.MessageLevel.WARNING)
        {
            Log.w(TAG, consoleMessage.message() + " -- From line " + consoleMessage.lineNumber() +
                       " of " + consoleMessage.sourceId());
        }
        else
        {
            // Other levels are read but not logged.
            consoleMessage.message();
            consoleMessage.lineNumber();
            consoleMessage.sourceId();
        }

        return true;
    }

    @Override
    public boolean onCreateWindow(final WebView parent, boolean isDialog, boolean isUserGesture, Message resultMsg)
    {
        // Without an activity no child view can be built, so the default handling, which declines
        // the window, is used.
        final ModuleActivity activity = activityRef.get();
        if (activity == null)
        {
            return super.onCreateWindow(parent, isDialog, isUserGesture, resultMsg);
        }

        // Create a child webview for the new window.
        WebView child = new KgouiWebView(activity);
        // The child copies the parent's layout params and the shared web settings, then is added
        // as the parent's last child, drawn above its page.
        child.setLayoutParams(parent.getLayoutParams());
        applyWebSettings(activity, child);
        parent.addView(child);

        // Hand the child webview to the new window request
        WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
        // The transport from the request message must receive the child before the message is
        // sent. Sending it lets WebView load the new window's content into the child.
        transport.setWebView(child);
        resultMsg.sendToTarget();

        // Load every link inside the child webview
        WebViewClient tmp = new PostWebViewClient(activity) {
                // Both overloads let the base PostWebViewClient see the url, then force the load
                // into this same view and return true, so links never leave the child window.
                @SuppressWarnings("deprecation")
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url)
                {
                    super.shouldOverrideUrlLoading(view, url);
                    view.loadUrl(url);
                    return true;
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView webview, WebResourceRequest request)
                {
                    final String url = request.getUrl().toString();
                    // The request form is reduced to its url string and routed through the base
                    // class's string overload.
                    super.shouldOverrideUrlLoading(webview, url);
                    webview.loadUrl(url);
                    return true;
                }
        };
        child.setWebViewClient(tmp);

        // Remove the child webview when its window is closed
        WebChromeClient tmp2 = new KgouiChromeClient(activity) {
                // Closing the child window removes it from the parent view it was added to.
                @Override
                public void onCloseWindow(WebView window)
                {
                    parent.removeView(window);
                }
        };
        child.setWebChromeClient(tmp2);

        return true;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra)
    {
        // Returning false makes MediaPlayer call onCompletion as well. By then stopVideo has
        // cleared the reference, so the second call does nothing.
        stopVideo();
        // true: onCompletion will not be called (onError has handled it). false: vice versa.
        return false;
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(final String origin,
                                                   final GeolocationPermissions.Callback callback)
    {
        // With no activity the prompt is left unanswered.
        final ModuleActivity activity = activityRef.get();
        if (activity == null)
        {
            return;
        }

        // Wire up this web chrome client to the permission callback
        final LocationCallback geoPermissionRequestCallback =
            new LocationCallback()
            {
                @Override
                public void onPermissionDenied()
                {
                    // Answers are dropped once the activity is finishing. Remember is false in
                    // every answer, so the page is asked again next time.
                    if (!activity.isFinishing())
                    {
                        callback.invoke(origin, /* Allow */ false, /* Remember */ false);
                    }
                }

                @Override
                public void onPermissionGranted()
                {
                    if (!activity.isFinishing())
                    {
                        callback.invoke(origin, /* Allow */ true, /* Remember */ false);
                    }
                }
            };

        // There are three outcomes. With location services off, a dialog is shown whose button
        // denies. With services on but fine location not granted, an explanation is shown whose
        // positive button asks for the permission through geoPermissionRequestCallback and whose
        // negative button denies. Otherwise access is granted at once.
        if (!LocationUpdates.isLocationEnabled(activity))
        {
            Dialogs.showLocationServicesDialog(activity, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    AppExtensionsKt.dismissSafely(dialog);
                    if (!activity.isFinishing())
                    {
                        callback.invoke(origin, /* Allow */ false, /* Remember */ false);
                    }
                }
            });
        }
        else if (!LocationUpdates.hasPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION))
        {
            Dialogs.showLocationPermissionDialog(activity,
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        AppExtensionsKt.dismissSafely(dialog);
                        LocationUpdates.requestPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION,
                                                          geoPermissionRequestCallback);
                    }
                },
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        AppExtensionsKt.dismissSafely(dialog);
                        if (!activity.isFinishing())
                        {
                            callback.invoke(origin, /* Allow */ false, /* Remember */ false);
                        }
                    }
                }
            );
        }
        else
        {
            // Already permitted, so access is granted directly, without checking whether the
            // activity is finishing.
            callback.invoke(origin, /* Allow */ true, /* Remember */ false);
        }
    }

    @Override
    public void onHideCustomView()
    {
        // Any full-screen VideoView is stopped before WebView is told that its custom view is
        // gone.
        stopVideo();
        if (this.customViewCallback != null)
        {
            this.customViewCallback.onCustomViewHidden();
        }
    }

    /**
     * Shows the page title in the action bar once the page has finished loading.
     */
    @Override
    public void onProgressChanged(WebView pageView, int progress)
    {
        if (progress == 100)
        {
            final String viewTitle = VersionUtils.validUrlOrEmpty(pageView.getTitle());

            ModuleActivity activity = activityRef.get();
            if (activity != null && !activity.isFinishing() && activity.getSupportActionBar() != null)
            {
                activity.getSupportActionBar().setTitle(viewTitle);
            }
        }
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback customViewCallback)
    {
        // The callback is kept before the type check, so onHideCustomView can signal it even when
        // the view is not a FrameLayout or the activity is gone.
        super.onShowCustomView(view, customViewCallback);
        this.customViewCallback = customViewCallback;
        if (view instanceof FrameLayout)
        {
            // activityRef is never null once constructed. The second check covers a collected
            // activity, in which case the action bar stays visible.
            if (activityRef == null || activityRef.get() == null)
            {
                Log.w(TAG, "chrome client activity reference is null");
                return;
            }

            // Hide the action bar
            activityRef.get().getSupportActionBar().hide();

            FrameLayout floatingView = (FrameLayout) view;
            // A focused VideoView is played directly: this client listens for its end and its
            // errors, starts it, and keeps it weakly so stopVideo can stop it.
            if (floatingView.getFocusedChild() instanceof VideoView)
            {
                VideoView videocon = (VideoView) floatingView.getFocusedChild();
                videocon.setOnCompletionListener(this);
                videocon.setOnErrorListener(this);

                // Start video now.
                videocon.start();

                videoView = new WeakReference<VideoView>(videocon);
            }
            else
            {
                View subView = floatingView.getFocusedChild();
                // For other content, the focused child, or else the first child, gets a key
                // listener.
                if (subView == null && floatingView.getChildCount() > 0)
                {
                    subView = floatingView.getChildAt(0);
                }
                if (null != subView)
                {
                    subView.setOnKeyListener(
                        new View.OnKeyListener()
                        {
                            @Override
                            public boolean onKey(View v, int keyCode, KeyEvent event)
                            {
                                // Returns false for every key, so no key is consumed and all keys
                                // reach their usual handlers.
                                return false;
                            }
                        }
                    );
                }
            }
        }
        else
        {
            Log.w(TAG, "no-op else here, action bar not hidden");
        }
    }

    /**
     * Keeps the upload callback and opens the file chooser, asking for camera permission first
     * when the device has a camera.
     */
    @TargetApi(21)
    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                     FileChooserParams fileChooserParams)
    {
        // Stored before anything else, so the callback is kept even when false is returned for a
        // missing activity.
        KgouiChromeClient.filePathCallback = filePathCallback;

        final String tag = TAG;

        final ModuleActivity activity = this.activityRef.get();
        if (activity == null)
        {
            Log.w(tag, "open chooser reference is null");
            // False tells WebView that this request is not being handled here.
            return false;
        }

        // See if the device has a camera, and whether we can use it.
        if (activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA))
        {
            // See if we can request camera permission.
            SharedPreferences prefs = AppPreferences.getPreferences();
            // There are four camera cases when the device has a camera. If permission is held,
            // control falls through to the chooser with camera options. If there is no preference
            // entry for the camera permission, an explanation is shown first and the permission is
            // asked for on its button. If a rationale is allowed, the permission is asked for
            // again right away. Otherwise a camera-disabled notice is shown and the chooser opens
            // without camera options, since launchFileChooser checks the permission itself.
            if (LocationUpdates.hasPermission(activity, Manifest.permission.CAMERA))
            {
				// good
            }
            else if (!prefs.contains(Manifest.permission.CAMERA))
            {
                // Explain the camera use before asking for the permission
                Dialogs.showAlertWithListener(activity,
                    activity.getString(R.string.camera_title),
                    activity.getString(R.string.camera_intro),
                    new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(final DialogInterface dialog, int which)
                        {
                            AppExtensionsKt.dismissSafely(dialog);
                            LocationUpdates.requestPermission(activity, Manifest.permission.CAMERA,
                                                              KgouiChromeClient.this.permissionCallback);
                        }
                    }
                );
                // permissionCallback opens the chooser when it is told the outcome.
                return true;
            }
            else if (activity.shouldShowRequestPermissionRationale(Manifest.permission.CAMERA))
            {
                LocationUpdates.requestPermission(activity, Manifest.permission.CAMERA, permissionCallback);
                return true;
            }
            else
            {
                // Otherwise the camera is reported as disabled and only the gallery is offered.
                Dialogs.showCameraDisabled(activity);
                // Camera entries are left out here because launchFileChooser finds the permission
                // missing.
                launchFileChooser(activity);
                return true;
            }
        }
        launchFileChooser(activity);
        return true;
    }

    /** If denied, fallback on any implicit intents available, minus the Camera action. */
    public final LocationCallback permissionCallback =
        new LocationCallback()
        {
            @Override
            public void onPermissionDenied()
            {
                Log.w(TAG, "user refused camera permissions");
                // A denial still opens the chooser, just without camera options. When the system
                // will no longer show a rationale, a short toast says the camera is disabled. With
                // no activity, launchFileChooser logs and returns.
                ModuleActivity activity = activityRef.get();
                if (activity == null)
                {
                    Log.e(TAG, "no activity, refused camera permissions");
                }
                else if (!activity.shouldShowRequestPermissionRationale(Manifest.permission.CAMERA))
                {
                    Log.w(TAG, "show alert after permission refused");
                    Toast.makeText(activity, R.string.camera_disabled_body,
                        Toast.LENGTH_SHORT).show();
                }
                KgouiChromeClient.this.launchFileChooser(activity);
            }

            @Override
            public void onPermissionGranted()
            {
                Log.w(TAG, "permission granted, camera callback");
                // Granted, so the chooser is opened again, this time including camera and video
                // capture apps.
                if (activityRef.get() != null)
                {
                    launchFileChooser(activityRef.get());
                }
            }
        };

    /**
     * Static so that child windows from onCreateWindow get the same settings as the main view.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public static void applyWebSettings(final Context context, final WebView webView)
    {
        WebSettings webSettings = webView.getSettings();

        webSettings.setBlockNetworkImage(false);
        webSettings.setBlockNetworkLoads(false);
        webSettings.setGeolocationEnabled(true);
        // Location and app cache data go under the app's files directory, in the folder named by
        // AppPreferences, in databases and caches subfolders.
        webSettings.setGeolocationDatabasePath(context.getFilesDir().getPath()
                                               + "/" + AppPreferences.getStorageDirName() + "/databases/");
        webSettings.setJavaScriptCanOpenWindowsAutomatically(false);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setMediaPlaybackRequiresUserGesture(true);

        webSettings.setNeedInitialFocus(true);
        webSettings.setSaveFormData(false);
        webSettings.setSupportMultipleWindows(false);
        webSettings.setSupportZoom(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);

        // Content access and file access, including access from file urls, are turned off.
        webSettings.setAllowContentAccess(false);
        webSettings.setAllowFileAccess(false);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);

        webSettings.setAppCachePath(context.getFilesDir().getPath() + "/" + AppPreferences.getStorageDirName() + "/caches/");
        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        // This later call replaces the false set above, so scripts may open windows on their own.
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        // Compatibility mode lets an https page load some http content, as WebView decides.
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

        final String userAgent = AppPreferences.getUserAgent();
        webSettings.setUserAgentString(userAgent);
        webSettings.setBuiltInZoomControls(true);
        // Pinch zoom works without the on-screen zoom buttons.
        webSettings.setDisplayZoomControls(false);

        // Each call also clears the static capture uris shared by all instances, including when a
        // child window is set up.
        pendingVideoUri = null;
        cameraImageUri = null;
    }


    /**
     * Starts an activity for result with request code 0x200, so the picked or captured media
     * returns to the activity's result handling.
     */
    public void launchFileChooser(ModuleActivity activity)
    {
        if (null == activity)
        {
            Log.w(TAG, "chrome client activity reference is null");
            return;
        }

        PackageManager packageManager = activity.getPackageManager();
        Intent intent = new Intent();

        final String[] types = new String[]{ "*/*" };
        intent.setType(TextUtils.join(", ", types));
        intent.putExtra(Intent.EXTRA_MIME_TYPES, types);
        intent.setAction(Intent.ACTION_GET_CONTENT);

        // See if the device has a camera, and whether we have permission to use it.
        if (packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA) &&
            LocationUpdates.hasPermission(activity, Manifest.permission.CAMERA))
        {
            // Camera options are added only when a camera exists and permission is held. Each
            // capture app found becomes its own explicit intent.
            Intent imageIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            Intent videoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
            List<Intent> cameraIntents = new ArrayList<>();

            ComponentName captureActivity = imageIntent.resolveActivity(packageManager);
            boolean foundCaptureActivity = captureActivity != null;

            ComponentName recorderActivity = videoIntent.resolveActivity(packageManager);
            boolean foundRecorderActivity = recorderActivity != null;

            if (foundCaptureActivity || foundRecorderActivity)
            {
                // One capture uri is created per chooser launch and put in the static field, and
                // every photo intent below writes to it.
                if (foundCaptureActivity)
                {
                    // Uri the captured image is saved to.
                    cameraImageUri = ExternalLinkOpener.createCaptureUri(activity);

                    // create Intents to 'capture' for each installed package that's an activity
                    List<ResolveInfo> activities =
                        packageManager.queryIntentActivities(imageIntent, 0);
                    for (ResolveInfo info : activities)
                    {
                        String packageName = info.activityInfo.packageName;
                        Intent intentOut = new Intent(imageIntent);
                        intentOut.setComponent(new ComponentName(
                            info.activityInfo.packageName,
                            info.activityInfo.name));

                        intentOut.setPackage(packageName);

                        // Plus allow the callback to receive a full-resolution image.
                        intentOut.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);

                        // setFlags replaces any earlier flags. The read and write grants let the
                        // camera app use the output uri.
                        intentOut.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                            | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                        cameraIntents.add(intentOut);
                    }
                }

                // Video intents carry no output uri, so the recorder decides where the video is
                // stored.
                if (foundRecorderActivity)
                {
                    List<ResolveInfo> activities =
                        packageManager.queryIntentActivities(videoIntent, 0);
                    for (ResolveInfo info : activities)
                    {
                        String packageName = info.activityInfo.packageName;
                        Intent intentOut = new Intent(videoIntent);
                        intentOut.setComponent(new ComponentName(
                            info.activityInfo.packageName,
                            info.activityInfo.name));
                        intentOut.setPackage(packageName);

                        intentOut.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                            | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                        cameraIntents.add(intentOut);
                    }
                }
            }

            // Whenever the camera branch runs, the content intent is wrapped in a chooser. The
            // title and camera entries are added only when at least one capture app was listed.
            Intent choiceIntent = new Intent(Intent.ACTION_CHOOSER);
            choiceIntent.putExtra(Intent.EXTRA_INTENT, intent);

            // If the user has the option of choosing camera activities we customize the title
            if (!cameraIntents.isEmpty())
            {
                choiceIntent.putExtra(Intent.EXTRA_TITLE,
                    activity.getString(R.string.file_chooser_upload_media));
                choiceIntent.putExtra(
                    Intent.EXTRA_INITIAL_INTENTS,
                    cameraIntents.toArray(new Parcelable[cameraIntents.size()])
                );
            }
            intent             = choiceIntent;
        }

        // Both flags are set on whichever intent is started: the chooser when the camera branch
        // ran, otherwise the plain content request.
        int flags = Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        intent.setFlags(flags);

        activity.startActivityForResult(intent, /* requestCode */ 0x200);
    }

    public final void stopVideo()
    {
        // Playback is stopped only if the weakly held view is still alive. The reference is
        // cleared either way, so repeated calls do nothing.
        if (this.videoView != null && this.videoView.get() != null)
        {
            this.videoView.get().stopPlayback();
        }
        this.videoView = null;
    }

    @Override
    public View getVideoLoadingProgressView()
    {
        // A new spinner is built on each call; without an activity, null is returned.
        ModuleActivity activity = this.activityRef.get();
        if (activity == null)
        {
            Log.w(TAG, "chrome client activity reference is null");
            return null;
        }
        ProgressBar progressBar = new ProgressBar(activity);
        return progressBar;
    }
}
