package app.activity;

import android.content.DialogInterface;

public final class LaunchScopeClickListener implements DialogInterface.OnClickListener {

    public final DialogState owner;
    public final f.a.i0 scope;
    public final f.a.r action;

    public LaunchScopeClickListener(final f.a.i0 scope, final DialogState owner, final f.a.r action) {
        this.scope = scope;
        this.owner = owner;
        this.action = action;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        // The dialog and button index are ignored; every click starts an OnClickAction for owner
        // and action within scope.
        d.d.d.q.a.g_2.i0(scope, null, null, new OnClickAction(owner, action, null), 3, null);
    }
}
