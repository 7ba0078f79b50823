/*
 * Kotlin no-argument callback that dismisses the host activity's user menu popup; FooterAdapter
 * uses it for the accessibility close button.
 */
package app.activity;

public final class DismissMenuAction implements kotlin.jvm.functions.Function0<kotlin.Unit> {
    public final HostActivity activity;

    public DismissMenuAction(HostActivity activity) {
        this.activity = activity;
    }

    @Override
    final public kotlin.Unit invoke() {
        this.activity.userMenuPopup.dismiss();
        return kotlin.Unit.INSTANCE;
    }
}
