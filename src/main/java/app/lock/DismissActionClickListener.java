/*
 * Ignores which button was pressed and invokes the function returned by the AppLockUi's
 * getLoadAppContentAfterSignOut.
 */
package app.lock;

import android.content.DialogInterface;

public final class DismissActionClickListener implements DialogInterface.OnClickListener {
  public final AppLockUi state;

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    state.getLoadAppContentAfterSignOut().invoke();
  }

  public DismissActionClickListener(AppLockUi state) {
    this.state = state;
  }
}
