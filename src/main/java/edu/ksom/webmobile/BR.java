package edu.ksom.webmobile;

/**
 * Data-binding property ids. The binding classes give their one variable as viewModel (7); the
 * Observable classes notify the others by number: ActivityLifecycleMonitor 1, 3 and 6,
 * AppLockRepository 4, NetworkMonitor 5.
 */
public class BR {
    public static final int _all = 0;
    public static final int activityInForeground = 1;
    public static final int currentActivity = 3;
    public static final int appLockResult = 4;
    public static final int status = 5;
    public static final int activityStartCount = 6;
    public static final int viewModel = 7;
}
