/*
 * Adapts a Kotlin no-argument function to a Runnable; each run call invokes the stored action
 * once.
 */
package app.cookies;

public final class InvokeRunnable implements Runnable {
    public final kotlin.jvm.functions.Function0<kotlin.Unit> action;

    @Override
    public final void run() {
        this.action.invoke();
    }

    public InvokeRunnable(kotlin.jvm.functions.Function0<kotlin.Unit> action) {
        this.action = action;
    }
}
