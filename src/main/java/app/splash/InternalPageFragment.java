package app.splash;

import edu.ksom.webmobile.R;

/**
 * A page opened with "_renvitro_nativebrowser=internal_page" (UrlOpenTask): the in-app browser
 * without its button bar, with pull-to-refresh; its links keep that value, so they open as internal
 * pages too.
 */
public class InternalPageFragment extends BrowserFragment {

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_browser_no_nav;
    }
}
