package app.nav2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import app.activity.HostActivity;
import app.renvitro.MutableRenviTro;
import app.renvitro.RenviTroFactory;

/**
 * {@linkplain ItemSelector} is a {@link LinkTarget} whose selection is returned as a result to the activity that
 * started the current one.
 */
public class ItemSelector extends LinkTarget {

    /**
     * Log tag for this class, used when the current item is reselected.
     */
    public static final String TAG = ItemSelector.class.getSimpleName();
    public Bundle savedState = null;

    public ItemSelector(String name, String path, Class<? extends Context> c) {
        super(name, path, c);
    }

    /**
     * Return the selected url to the previous activity in the app's navigation stack and finish the current one.
     *
     * @param source the activity that is viewing the list that the user is selecting from.
     * @param data   the url of the module the user selected.
     * @return true if the result was set and the activity finished; false if the current module is re-selected.
     */
    public static boolean setResultAndFinish(HostActivity source, MutableRenviTro data) {

        // Null when no target matches the url. A null result skips the reselection test, so the
        // url is always returned.
        LinkTarget selector = RenviTroFactory.findLinkTarget(data);

        // Test for reselection of the currently viewed module
        if (selector != null
                && selector instanceof ItemSelector
                && ((ItemSelector) selector)
                    .activityClass
                    .getSimpleName()
                    .equals(source.getClass().getSimpleName())
        ) {
            // Activity classes are compared by simple name only, so same-named classes in
            // different packages also count as reselection. The source activity stays open here.
            Log.w(TAG, "user selected the current item from the menu");
            return false;
        }

        // The receiver must read the url from the "url" extra and expect result code 111.
        Intent intent = new Intent();
        intent.putExtra("url", data.getModule());
        source.setResult(111, intent);
        // The fade animations replace the default transition for this close.
        source.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        source.finish();

        return true;
    }
}
