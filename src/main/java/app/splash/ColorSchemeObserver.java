/*
 * Re-themes the toolbar whenever the theme value changes. It pairs the new theme with the current
 * background image, so the toolbar shows both whichever LiveData fires last.
 */
package app.splash;

import androidx.lifecycle.Observer;

import app.site.ThemeConfig;
import app.dialogs.NavbarBackgroundConfiguration;

public final class ColorSchemeObserver implements Observer {

    public final BaseModuleFragment fragment;

    public ColorSchemeObserver(BaseModuleFragment baseModuleFragment) {
        this.fragment = baseModuleFragment;
    }

    @Override
    public final void onChanged(Object themeColors) {
        fragment.applyThemeToToolbar(NavbarBackgroundConfiguration.backgroundImageMediator.getValue(), (ThemeConfig) themeColors);
    }
}
