/*
 * Dialog button listener that, on any button, launches a coroutine in the given scope that runs
 * OnClickAction with the dialog state and deferred; the button index is ignored.
 */
package app.activity;

import android.content.DialogInterface;

public final class LaunchScopeClickListener implements DialogInterface.OnClickListener {

    public final DialogState owner;
    public final kotlinx.coroutines.CoroutineScope scope;
    public final kotlinx.coroutines.CompletableDeferred<kotlin.Unit> action;

    public LaunchScopeClickListener(final kotlinx.coroutines.CoroutineScope scope, final DialogState owner, final kotlinx.coroutines.CompletableDeferred<kotlin.Unit> action) {
        this.scope = scope;
        this.owner = owner;
        this.action = action;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        // EmptyCoroutineContext adds nothing, so the coroutine runs in the scope's own context and
        // starts right away.
        kotlinx.coroutines.BuildersKt.launch(scope, kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT, new OnClickAction(owner, action));
    }
}
