package app.ui.bindings;

import java.util.List;

/**
 * Keeps the given list reference as is; nothing here copies it or checks for null.
 */
public final class ItemsHolder implements d.d.a.b.c0.c_2.b_2 {

    public final List items;

    public ItemsHolder(List items) {
        this.items = items;
    }
}
