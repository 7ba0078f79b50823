/*
 * A HostActivity used as a picker: it returns a link to whichever activity started it and then
 * closes. A menu tap and a search both end the activity with a result, while Back ends it with
 * RESULT_CANCELED. showMenu toggles the action bar and the drawer together, so the two are always
 * shown or hidden as a pair.
 */
package app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

import app.renvitro.MutableRenviTro;
import app.nav2.ItemSelector;
import app.site.SiteConfig;
import app.site.ThemeConfig;

public class ModuleSearchActivity extends HostActivity {

    public static final String ORIGINAL_RENVITRO_INTENT_KEY = "originalRenviTro";
    public static final String TAG = ModuleSearchActivity.class.getName();

    @Override
    public void onCreate(Bundle savedInstance){
        super.onCreate(savedInstance);
        // The menu listener is added before the theme is applied, matching the order
        // LoadIntentTask uses.
        SiteConfig.addMenuListener(this);
        ThemeConfig.applyTheme(this);
    }

    @Override
    public void menuClick(View v){

        // The tapped view's tag is turned into a link and handed to ItemSelector, which sets the
        // result and closes this activity.
        MutableRenviTro url = super.getMenuTagRenviTro(v);
        ItemSelector.setResultAndFinish(this, url);

    }

    // Back cancels the search and closes the activity
    @Override
    public void onBackPressed(){
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    /**
     * Returns the chosen url to the caller and closes the activity.
     * @param url
     */
    @Override
    public void runSearch(MutableRenviTro url){
        final String itemSelectorTag = ItemSelector.TAG;

        Intent intent = new Intent();
        // Only the module string is returned, under the "url" key, and not the whole link object.
        intent.putExtra("url", url.getModule());
        // The caller must check for result code 111; a Back press reports RESULT_CANCELED instead.
        setResult(111, intent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        finish();
    }

    public void showMenu(boolean show) {

        // Missing menu data does not stop the call. It only flags the module for a reset, and the
        // drawer and action bar are still toggled below.
        if (SiteConfig.getNavigationMenu() == null || SiteConfig.getUserMenu() == null) {
            Log.e(TAG, "menu data is not ready");
            needsModuleReset = true;
        }

        if (show) {

            if(getSupportActionBar() != null) {
                getSupportActionBar().show();
            }

            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNDEFINED);


        } else {
            // The options menu is rebuilt before the drawer is locked closed and the action bar is
            // hidden.
            supportInvalidateOptionsMenu();
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

            if(getSupportActionBar() != null) {
                getSupportActionBar().hide();
            }
        }
    }
}
