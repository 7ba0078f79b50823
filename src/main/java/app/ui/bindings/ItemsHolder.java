package app.ui.bindings;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import java.util.List;

/**
 * Keeps the given list reference as is; nothing here copies it or checks for null.
 */
public final class ItemsHolder implements TabLayoutMediator.TabConfigurationStrategy {

    public final List items;

    public ItemsHolder(List items) {
        this.items = items;
    }

    /** Tabs carry no text of their own: the tab strip that shows them stays hidden. */
    @Override
    public void onConfigureTab(TabLayout.Tab tab, int position) {
    }
}
