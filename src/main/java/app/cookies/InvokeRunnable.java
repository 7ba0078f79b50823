package app.cookies;

/**
 * Adapts the action to Runnable; a null action fails only when run() is called.
 */
public final class InvokeRunnable implements Runnable {
    public final e.o.b.a action;

    @Override
    public final void run() {
        this.action.c();
    }

    public InvokeRunnable(e.o.b.a action) {
        this.action = action;
    }
}
