package app.splash;

import c.s.f0;

import app.site.ThemeConfig;
import app.dialogs.NavbarBackgroundConfiguration;

public final class ColorSchemeObserver implements f0 {

    public final BaseModuleFragment fragment;

    public ColorSchemeObserver(BaseModuleFragment baseModuleFragment) {
        this.fragment = baseModuleFragment;
    }

    @Override
    public final void c(Object themeColors) {
        // Reapplies the latest background image, so a theme change keeps the current icon.
        fragment.applyThemeToToolbar(NavbarBackgroundConfiguration.backgroundImage.d(), (ThemeConfig) themeColors);
    }
}
