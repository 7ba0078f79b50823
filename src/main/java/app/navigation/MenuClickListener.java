package app.navigation;

import android.view.MenuItem;

public final class MenuClickListener implements MenuItem.OnMenuItemClickListener {
    public final e.o.b.l function;

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        e.o.b.l target = this.function;
        e.o.c.k.e(target, "$tmp0");
        // The function's result is unboxed to boolean, so a null result throws
        // NullPointerException.
        return (Boolean) target.o(item);
    }

    public MenuClickListener(e.o.b.l function) {
        this.function = function;
    }
}
