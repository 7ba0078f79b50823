/*
 * Holds a Runnable, and d() removes it by calling removeCallbacks on f.g.
 */
package f.a.n2;

import f.a.v0;

public final class a implements v0 {

    public final b_2 f;
    public final Runnable g;

    public a(final b_2 f, final Runnable g) {
        this.f = f;
        this.g = g;
    }

    @Override
    public final void d() {
        f.g.removeCallbacks(g);
    }
}
