package app.splash;

/**
 * A page opened with "_renvitro_nativebrowser=internal_page" (UrlOpenTask): shown like the in-app
 * browser, and its links keep that value, so they open as internal pages too.
 */
public class InternalPageFragment extends BrowserFragment {
}
