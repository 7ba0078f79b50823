/*
 * Turns a search query submitted in the drawer's SearchView into a search target for
 * HostActivity.runSearch. A non-empty query closes the drawer, is appended to the template URL
 * under the template's query parameter, and is wrapped in a RenviTroImpl.
 */
package app.activity;

import android.net.Uri;

import androidx.appcompat.widget.SearchView;

import app.renvitro.RenviTroCreator;
import app.renvitro.RenviTroImpl;
import app.menu.MenuHeader;

public class SearchQueryListener implements SearchView.OnQueryTextListener {
    public final HostActivity activity;
    public final MenuHeader searchTemplate;

    public SearchQueryListener(HostActivity activity, MenuHeader searchTemplate) {
        this.activity = activity;
        this.searchTemplate = searchTemplate;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        if (query != null && query.length() > 0) {
            activity.drawerLayout.closeDrawer(activity.leftDrawer, true);

            // Uri.Builder encodes the value; for example, url "/search", queryParam "q" and query
            // "a b" give "/search?q=a%20b".
            String uri = Uri.parse(this.searchTemplate.url).buildUpon()
                    .appendQueryParameter(this.searchTemplate.queryParam, query)
                    .toString();
            // RenviTroCreator must be initialized first; the checked exception escapes unchecked
            // through sneakyThrow.
            if (RenviTroCreator.getAppUrl == null || RenviTroCreator.getBaseUrl == null) {
                throw sneakyThrow(new Exception("RenviTroCreator.init() must be called before calling create()"));
            }
            RenviTroImpl renviTro = null;
            if (uri != null) {
                renviTro = new RenviTroImpl(uri, RenviTroCreator.getAppUrl, RenviTroCreator.getBaseUrl, RenviTroCreator.getApplicationId);
            }
            this.activity.runSearch(renviTro);
        }

        // True marks every submission as handled, empty ones included, so the SearchView takes no
        // default action.
        return true;
    }

    @Override
    public boolean onQueryTextChange(String argQuery) {
        // False leaves text changes to the SearchView's default handling.
        return false;
    }

    // throws a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
