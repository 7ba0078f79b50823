package app.activity;

import android.content.DialogInterface;

public final class ClearHolderClickListener implements DialogInterface.OnClickListener {

    public final DialogState holder;
    public final kotlinx.coroutines.CompletableDeferred<kotlin.Unit> target;

    public ClearHolderClickListener(final DialogState holder, final kotlinx.coroutines.CompletableDeferred<kotlin.Unit> target) {
        this.holder = holder;
        this.target = target;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        // Pending is cleared before target is invoked with kotlin.Unit.INSTANCE; the button index is ignored.
        holder.pending = null;
        target.complete(kotlin.Unit.INSTANCE);
    }
}
