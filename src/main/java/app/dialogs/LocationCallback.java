package app.dialogs;

/**
 * The answer to a runtime permission request made through {@link LocationUpdates#requestPermission}.
 */
public interface LocationCallback {
    void onPermissionGranted();

    void onPermissionDenied();
}
