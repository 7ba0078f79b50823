/*
 * Adapts a Kotlin Function1 to a menu click listener: the clicked item goes to the function, and
 * its result is returned as whether the click was handled.
 */
package app.navigation;

import android.view.MenuItem;

public final class MenuClickListener implements MenuItem.OnMenuItemClickListener {
    public final kotlin.jvm.functions.Function1 function;

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        kotlin.jvm.functions.Function1 target = this.function;
        // The result must be a non-null Boolean, or the cast or unboxing throws.
        return (Boolean) target.invoke(item);
    }

    public MenuClickListener(kotlin.jvm.functions.Function1 function) {
        this.function = function;
    }
}
