package app.activity;

/**
 * Close action for the accessibility footer in the user menu. It expects userMenuPopup to be
 * non-null.
 */
public final class DismissMenuAction implements e.o.b.a<e.j> {
    public final HostActivity activity;

    public DismissMenuAction(HostActivity activity) {
        this.activity = activity;
    }

    @Override
    final public e.j c() {
        this.activity.userMenuPopup.dismiss();
        return e.j.a;
    }
}
