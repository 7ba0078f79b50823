/*
 * Handles WebView chrome events. It logs page console errors and warnings, answers geolocation
 * prompts after checking location services and permission, and shows or removes full-screen custom
 * views through the setCustomView lambda. For file uploads, onShowFileChooser settles the camera
 * permission first and then calls setupMediaChooser. That method starts a main-thread coroutine
 * that opens either a chooser mixing content pickers and capture apps or a plain content picker.
 * Each launch uses requestCode and then suspends on the shared activityResult flow until a result
 * with that code arrives. deliverResult then hands a uri, or null, to the WebView's file path
 * callback.
 */
package app.activity.bridge

import android.Manifest
import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.media.MediaPlayer
import android.net.Uri
import android.os.Message
import android.provider.MediaStore
import android.util.Log
import android.view.View
import android.webkit.ConsoleMessage
import android.webkit.GeolocationPermissions
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.ProgressBar
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import app.activity.ActivityLifecycleMonitor
import app.activity.ActivityResult
import app.dialogs.Dialogs
import app.dialogs.LocationUpdates
import app.dialogs.LocationCallback
import app.dialogs.ExternalLinkOpener
import app.preferences.AppPreferences
import app.utils.resources.ResourceProvider

import edu.ksom.webmobile.R

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.plus

/**
 * The current activity is fetched from activityLifecycleMonitor at each use rather than stored.
 * setCustomView receives the view to show, or null to remove it.
 */
class TordelorContentWebChromeClient(
    coroutineScope: CoroutineScope,
    private val resourceProvider: ResourceProvider,
    private val activityLifecycleMonitor: ActivityLifecycleMonitor,
    private val activityResult: Flow<ActivityResult>,
    private val setCustomView: (View?) -> Unit
) : WebChromeClient(), MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    /**
     * Adding Dispatchers.Main makes coroutines launched from this scope run on the main thread,
     * which the activity and intent calls in setupMediaChooser need.
     */
    private val coroutineScope = coroutineScope + Dispatchers.Main

    /**
     * Read once from an integer resource. It is both the code passed to startActivityForResult and
     * the key MediaResultFlow filters on. When it is 0, launchAndAwaitResult calls startActivity
     * instead.
     */
    val requestCode = resourceProvider.resources.getInteger(R.integer.tordelor_content_web_chrome_client_request_code)
    /**
     * Holds the last non-null uri passed to a file path callback. deliverResult leaves it
     * unchanged when it delivers null.
     */
    private var mediaUri: Uri? = null

    /**
     * Set by onShowCustomView so that onHideCustomView can tell WebView the view is gone. It is
     * null when no custom view is showing.
     */
    private var customViewCallback: WebChromeClient.CustomViewCallback? = null

    @Synchronized
    fun resetMediaState() {
    }

    override fun onCompletion(mp: MediaPlayer?) {
        resetMediaState()
        clearCustomView()
    }

    /**
     * Joins the text, line and source into one log line. Only ERROR and WARNING levels are logged
     * and all others are dropped. Returning true marks every message as handled, so WebView does
     * not log it as well.
     */
    override fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean {
        val message = "${consoleMessage.message()} -- From line ${consoleMessage.lineNumber()} of ${consoleMessage.sourceId()}"
        when (consoleMessage.messageLevel()) {
            ConsoleMessage.MessageLevel.ERROR -> Log.e(TAG, message)
            ConsoleMessage.MessageLevel.WARNING -> Log.w(TAG, message)
            else -> {}
        }
        return true
    }

    override fun onCreateWindow(
        view: WebView?,
        isDialog: Boolean,
        isUserGesture: Boolean,
        resultMsg: Message?
    ): Boolean {
        Log.w(TAG, "onCreateWindow() not implemented yet")
        return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg)
    }

    /**
     * Returning false tells MediaPlayer the error was not handled, so it also calls onCompletion,
     * which resets and clears again.
     */
    override fun onError(mp: MediaPlayer?, what: Int, extra: Int): Boolean {
        resetMediaState()
        clearCustomView()
        return false
    }

    /**
     * The checks run in this order. With no usable activity, the request is denied. With location
     * services off, a dialog is shown. With fine location not granted, a permission dialog is
     * shown and its callback answers. Otherwise the request is granted. The last argument, false,
     * means WebView does not retain the decision and will ask again.
     */
    override fun onGeolocationPermissionsShowPrompt(
        origin: String?,
        callback: GeolocationPermissions.Callback?
    ) {
        val activity = activityLifecycleMonitor.currentActivity
        if (activity != null && !activity.isFinishing) {
            if (!LocationUpdates.isLocationEnabled(activity)) {
                Dialogs.showLocationServicesDialog(
                    activity,
                    GeolocationCancelListener(activity, callback, origin)
                )
            } else {
                if (!LocationUpdates.hasPermission(
                        activity,
                        Manifest.permission.ACCESS_FINE_LOCATION
                    )
                ) {
                    // The click listener's LocationCallback answers once the user decides.
                    // GeolocationRejectListener handles dismissal of the dialog.
                    Dialogs.showLocationPermissionDialog(activity, LocationPermissionClickListener(
                        activity,
                        object : LocationCallback {
                            override fun onPermissionDenied() {
                                // only answers the request while a usable activity remains
                                val currentActivity = activityLifecycleMonitor.currentActivity
                                if (currentActivity != null && !currentActivity.isFinishing) {
                                    callback?.invoke(origin, false, false)
                                }
                            }

                            override fun onPermissionGranted() {
                                // only answers the request while a usable activity remains
                                val currentActivity = activityLifecycleMonitor.currentActivity
                                if (currentActivity != null && !currentActivity.isFinishing) {
                                    callback?.invoke(origin, true, false)
                                }
                            }
                        }), GeolocationRejectListener(activity, callback, origin))
                } else {
                    // Permission is already held, so the request is granted without any dialog.
                    callback?.invoke(origin, true, false)
                }
            }
        } else {
            // reject the request as there is no usable activity
            callback?.invoke(origin, false, false)
        }
    }

    /**
     * The steps run in this order: WebView is notified through the stored callback, the view is
     * removed through the lambda, and the callback is dropped. Dropping it means a second hide
     * does not call onCustomViewHidden again.
     */
    override fun onHideCustomView() {
        resetMediaState()
        customViewCallback?.let {
            it.onCustomViewHidden()
        }
        clearCustomView()
        customViewCallback = null
    }

    /**
     * The view goes straight to the lambda. The callback is kept for onHideCustomView.
     */
    override fun onShowCustomView(view: View?, callback: WebChromeClient.CustomViewCallback?) {
        customViewCallback = callback
        setCustomView(view)
    }

    /**
     * Returning true means filePathCallback will be answered later through setupMediaChooser.
     * Returning false, when no activity exists, leaves the callback unanswered by this class.
     */
    override fun onShowFileChooser(
        webView: WebView?,
        filePathCallback: ValueCallback<Array<Uri>>?,
        fileChooserParams: WebChromeClient.FileChooserParams?
    ): Boolean {

        // Both outcomes end in setupMediaChooser, which checks the camera permission again. A
        // denial therefore leads to the gallery only, and a grant leads to the chooser with
        // capture apps.
        val cameraEnabledLocationCallback = object : LocationCallback {
            override fun onPermissionDenied() {
                Log.w(TAG, "user refused camera permissions")
                activityLifecycleMonitor.currentActivity?.let {
                    // After a refusal, a false value here usually means the system will not ask
                    // again, so a toast explains that the camera is disabled.
                    if (!it.shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                        Log.w(TAG, "show alert after permission refused")
                        Toast.makeText(it, R.string.camera_disabled_body, Toast.LENGTH_SHORT).show()
                    }
                } ?: run {
                    Log.e(TAG, "no activity, refused camera permissions")
                }
                setupMediaChooser(filePathCallback)
            }

            override fun onPermissionGranted() {
                Log.w(TAG, "permission granted, camera callback")
                setupMediaChooser(filePathCallback)
            }
        }

        // without an activity no chooser can be shown
        val activity = activityLifecycleMonitor.currentActivity ?: return false
        // Without any camera only the gallery is offered.
        if (activity.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
            // Whether the CAMERA key is present in these preferences decides between requesting
            // the permission directly and first showing the intro dialog.
            val prefs = AppPreferences.getPreferences()
            if (!LocationUpdates.hasPermission(
                    activity,
                    Manifest.permission.CAMERA
                )
            ) {
                if (prefs.contains(Manifest.permission.CAMERA)) {
                    // Once the system no longer shows a rationale, a request would not prompt, so
                    // a dialog is shown and only the gallery is offered.
                    if (!activity.shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                        Dialogs.showCameraDisabled(activity)
                        setupMediaChooser(filePathCallback)
                        return true
                    }
                    // The outcome comes back through cameraEnabledLocationCallback, which then
                    // opens the chooser.
                    LocationUpdates.requestPermission(
                        activity,
                        Manifest.permission.CAMERA,
                        cameraEnabledLocationCallback
                    )
                } else {
                    // The intro dialog's listener gets the same callback, so accepting or refusing
                    // still ends in setupMediaChooser.
                    Dialogs.showAlertWithListener(
                        activity,
                        resourceProvider.getString(R.string.camera_title),
                        resourceProvider.getString(R.string.camera_intro),
                        CameraPermissionClickListener(
                            activity,
                            cameraEnabledLocationCallback
                        )
                    )
                }
            } else {
                setupMediaChooser(filePathCallback)
            }
            // True is returned even while a permission request is pending, because the callback is
            // answered later.
            return true
        }
        // Devices without a camera go straight to setupMediaChooser, which then picks the gallery
        // branch.
        setupMediaChooser(filePathCallback)
        return true
    }

    /**
     * Returns null when no activity is current, otherwise a new ProgressBar bound to that
     * activity.
     */
    override fun getVideoLoadingProgressView(): View? {
        return activityLifecycleMonitor.currentActivity?.let { activity ->
            ProgressBar(activity)
        }
    }

    private fun clearCustomView() {
        setCustomView(null)
    }

    /**
     * The wildcard type keeps any content picker eligible. The EXTRA_MIME_TYPES extra narrows
     * pickers that honour it to images and videos.
     */
    private fun createContentIntent(): Intent {
        return Intent().apply {
            var acceptType = arrayOf("image/*", "video/*")
            type = "*/*"
            putExtra(Intent.EXTRA_MIME_TYPES, acceptType)
            action = Intent.ACTION_GET_CONTENT
        }
    }

    /**
     * Only image-capture intents get EXTRA_OUTPUT, and they all share one capture uri. For
     * example, two camera apps and one video app give three extra chooser entries, and both camera
     * apps write to the same uri.
     */
    private suspend fun showChooserForMediaOrCamera(
        activity: AppCompatActivity,
        filePathCallback: ValueCallback<Array<Uri>>?
    ) {
        val contentIntent = createContentIntent()
        val cameraIntents = ArrayList<Intent>()
        var outputCameraUri: Uri? = null

        // takeIf turns an empty list into null, so the capture uri is created only when at least
        // one image-capture app exists.
        queryCaptureActivities(activity, Intent(MediaStore.ACTION_IMAGE_CAPTURE))
            .takeIf { it.isNotEmpty() }
            ?.also {
                outputCameraUri = ExternalLinkOpener.createCaptureUri(activity)
                it.forEach { intent ->
                    cameraIntents.add(intent)
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, outputCameraUri)
                }

            }

        // Video-capture intents carry no EXTRA_OUTPUT, so their uri can only come back in the
        // result data.
        cameraIntents.addAll(queryCaptureActivities(activity, Intent(MediaStore.ACTION_VIDEO_CAPTURE)))

        val chooserIntent = Intent(Intent.ACTION_CHOOSER).apply {
            putExtra(Intent.EXTRA_INTENT, contentIntent)
            // The title and extra entries are added only when capture apps exist. Otherwise the
            // chooser lists only content pickers.
            if (cameraIntents.isNotEmpty()) {
                putExtra(Intent.EXTRA_TITLE, activity.getString(R.string.file_chooser_upload_media))
                putExtra(
                    Intent.EXTRA_INITIAL_INTENTS,
                    cameraIntents.toTypedArray()
                )
            }
        }

        // This suspends until the matching result arrives. deliverResult then prefers the returned
        // data uri over the capture uri.
        val result = launchAndAwaitResult(activity, chooserIntent)
        deliverResult(result, filePathCallback, outputCameraUri)
    }

    /**
     * Returns an empty list when nothing resolves the base intent. Otherwise it returns one
     * explicit copy per matching activity, each pinned to that activity's component and package.
     */
    private fun queryCaptureActivities(
        activity: AppCompatActivity,
        baseCaptureIntent: Intent
    ): List<Intent> {
        val intents = ArrayList<Intent>()
        baseCaptureIntent.resolveActivity(activity.packageManager)?.let {
            activity.packageManager.queryIntentActivities(baseCaptureIntent, 0).forEach { resolveInfo ->
                val packageName = resolveInfo.activityInfo.packageName
                intents.add(Intent(baseCaptureIntent).apply {
                    setComponent(
                        ComponentName(
                            resolveInfo.activityInfo.packageName,
                            resolveInfo.activityInfo.name
                        )
                    )
                    setPackage(packageName)
                    // This assignment replaces any flags on the copy. The read and write grants
                    // let the capture app use the EXTRA_OUTPUT uri.
                    flags =
                        Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                })
            }
        }
        return intents
    }

    /**
     * Used when the camera is missing or not permitted. With no capture uri, only data returned by
     * the picker can yield a uri.
     */
    private suspend fun showMediaGallery(activity: AppCompatActivity, filePathCallback: ValueCallback<Array<Uri>>?) {
        val intent = createContentIntent()
        val result = launchAndAwaitResult(activity, intent)
        deliverResult(result, filePathCallback, null)
    }

    /**
     * There are three cases. A RESULT_OK with a data uri delivers that uri. A RESULT_OK without
     * data delivers outputCameraUri, which may be null. Any other result code delivers null. The
     * callback receives either a one-element array or null, and WebView treats null as a cancelled
     * choice.
     */
    private fun deliverResult(
        result: ActivityResult,
        filePathCallback: ValueCallback<Array<Uri>>?,
        outputCameraUri: Uri?
    ) {
        var callbackUri = outputCameraUri
        if (result.resultCode == Activity.RESULT_OK) {
            result.data?.data?.let {
                callbackUri = it
            }
        } else {
            // a result other than OK delivers no uri
            callbackUri = null
        }
        callbackUri?.let {
            mediaUri = it
        }
        filePathCallback?.onReceiveValue(callbackUri?.let { arrayOf(it) })
    }

    /**
     * first() stops collecting after the first result carrying requestCode, so each launch
     * consumes exactly one matching result.
     */
    private suspend fun launchAndAwaitResult(activity: AppCompatActivity, intent: Intent): ActivityResult {
        // Assigning flags overwrites any flags already on the intent.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK

        if (requestCode == 0) {
            activity.startActivity(intent)
        } else {
            activity.startActivityForResult(intent, requestCode)
        }
        return MediaResultFlow(activityResult, this@TordelorContentWebChromeClient).first()
    }

    /**
     * The current activity must be an AppCompatActivity, or the cast throws. The camera feature
     * and permission are checked here, at launch time, so the branch reflects any permission
     * change made through the dialogs.
     */
    private fun setupMediaChooser(filePathCallback: ValueCallback<Array<Uri>>?) {
        coroutineScope.launch(Dispatchers.Main) {
            val activity = activityLifecycleMonitor.getActivity() as AppCompatActivity
            if (activity.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY) && LocationUpdates.hasPermission(
                    activity,
                    Manifest.permission.CAMERA
                )
            ) {
                showChooserForMediaOrCamera(activity, filePathCallback)
            } else {
                showMediaGallery(activity, filePathCallback)
            }
        }
    }

    companion object {
        /**
         * Log tags longer than 23 characters are rejected on older Android releases, so this gives
         * "TordelorContentWebChromeC".
         */
        private val TAG = "TordelorContentWebChromeClient".take(23)
    }
}
